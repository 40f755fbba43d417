/*
 * Declares the closed set of analytics events as subtypes of one sealed class, so a `when` over
 * StructuredEvent can be exhaustive and the compiler flags a `when` expression that leaves out a
 * newly added subtype. Events without data are objects: each is one shared instance, used by
 * naming it and equal only to itself. Events with data are data classes, whose equality, hash and
 * text form come from their constructor fields. Each block sits under a category comment, and
 * every name except BackendGenerated begins with that category. Fields are Strings or Doubles, and
 * only BackendGenerated has nullable ones.
 */
package se.caldevio.android.kotlin.tracker

/**
 * An event the app tracks. [SnowplowTrackerEvent] turns each one into a Snowplow Structured event:
 * the subtype gives its category and action, and the subtype's fields become its label, property
 * or value.
 */
sealed class StructuredEvent

// core-funnel
object CoreFunnelAppOpen : StructuredEvent()
/**
 * Objects take no arguments: code reports this event by naming it, and every report is the same
 * instance.
 */
object CoreFunnelLoginStart : StructuredEvent()
object CoreFunnelLoginComplete : StructuredEvent()
object CoreFunnelBookingStart : StructuredEvent()
/**
 * Carries the symptom and the care type as Strings; two starts with equal values compare equal,
 * because data classes compare field by field.
 */
data class CoreFunnelSymptomFormStart(
    val symptomId: String,
    val caretype: String
) : StructuredEvent()
/**
 * Has the same fields as the start event but is a separate type, so a `when` must name both to
 * tell a start from a completion.
 */
data class CoreFunnelSymptomFormComplete(
    val symptomId: String,
    val caretype: String
) : StructuredEvent()
/**
 * The only core-funnel event with a bookType field.
 */
data class CoreFunnelFinaliseBookingStart(val bookType: String) : StructuredEvent()
object CoreFunnelPaymentStart : StructuredEvent()
object CoreFunnelPaymentComplete : StructuredEvent()
/**
 * Shares symptomId and caretype with the two symptom-form events, so all three can be matched on
 * those values.
 */
data class CoreFunnelBookingComplete(
    val symptomId: String,
    val caretype: String
) : StructuredEvent()
object CoreFunnelBookedUpcomingDay : StructuredEvent()
object CoreFunnelCallReceived : StructuredEvent()
object CoreFunnelMeetingStart : StructuredEvent()
object CoreFunnelMeetingComplete : StructuredEvent()
object CoreFunnelPatientSurveySent : StructuredEvent()
object CoreFunnelUserAccountCreated : StructuredEvent()
object CoreFunnelDeepLinkOpen : StructuredEvent()
/**
 * Like most of the core-funnel block, this event carries no data.
 */
object CoreFunnelHomeScreenViewed : StructuredEvent()

// onboarding-screen
data class OnboardingScreenWaitingTimeViewed(
    val waitingTimeShownToUser: String,
    val waitingTimeRawMinutes: Double
) : StructuredEvent()

// home-screen
data class HomeScreenPromoBoxClicked(val promoBoxName: String) : StructuredEvent()
/**
 * Holds the wait both as the text shown and as raw minutes, for example "15 min" next to 14.5;
 * displayContext is the extra field compared with the onboarding and doctor-screen variants.
 */
data class HomeScreenWaitingTimeViewed(
    val waitingTimeShownToUser: String,
    val displayContext: String,
    val waitingTimeRawMinutes: Double
) : StructuredEvent()
/**
 * anyValue is a plain Double carried next to the card name.
 */
data class HomeScreenActivityCardClicked(
    val activityCardName: String,
    val anyValue: Double
) : StructuredEvent()
data class HomeScreenCtaButtonClicked(val buttonName: String) : StructuredEvent()
/**
 * The slot number is a Double, so slot 3 is carried as 3.0.
 */
data class HomeScreenSymptomBoxClicked(
    val symptomId: String,
    val carouselSlotNumber: Double
) : StructuredEvent()

// promo-screen
object PromoScreenHealthCheckViewed : StructuredEvent()

// search-to-meeting
data class SearchToMeetingSearchResultsViewed(
    val searchPhrase: String,
    val symptomContentZendeskNbrResults: String,
    val numberOfSearchResults: Double
) : StructuredEvent()
/**
 * The screen is a free String, not an enum.
 */
data class SearchToMeetingSearchBarClicked(val screen: String) : StructuredEvent()
/**
 * Both fields are Strings, including sectionRowNbr.
 */
data class SearchToMeetingSearchResultClicked(
    val resultTypeContentId: String,
    val sectionRowNbr: String
) : StructuredEvent()

// health-info
data class HealthInfoArticleViewed(val articleTypeContentIdContentName: String) : StructuredEvent()

// meeting
data class MeetingPatientRatingClicked(val numberOfStars: Double) : StructuredEvent()

// meeting-room
object MeetingRoomCameraDisable : StructuredEvent()
/**
 * Like the other meeting-room photo-view events, this is an object, so an upload's outcome is
 * known only from which object is sent.
 */
object MeetingRoomPhotoViewUploadDone : StructuredEvent()
object MeetingRoomPhotoViewUploadRetryClicked : StructuredEvent()
/**
 * Carries the FAQ question text as it is.
 */
data class MeetingRoomFaqExpand(val question: String) : StructuredEvent()
/**
 * Has the same field as MeetingPatientRatingClicked but is a separate type under the meeting-room
 * category; four stars travel as 4.0.
 */
data class MeetingRoomPatientRatingClicked(val numberOfStars: Double) : StructuredEvent()
object MeetingRoomPhotoViewClosed : StructuredEvent()
/**
 * direction is free text, not an enum.
 */
data class MeetingRoomCameraSwitch(val direction: String) : StructuredEvent()
object MeetingRoomMicrophoneEnable : StructuredEvent()
object MeetingRoomCameraEnable : StructuredEvent()
object MeetingRoomWaitingRoomViewed : StructuredEvent()
object MeetingRoomMicrophoneDisable : StructuredEvent()
object MeetingRoomQuestionsAnsweredClicked : StructuredEvent()
object MeetingRoomCallEnd : StructuredEvent()
object MeetingRoomPhotoViewOpened : StructuredEvent()
object MeetingRoomPhotoViewUploadInitiated : StructuredEvent()
object MeetingRoomPhotoViewUploadFailed : StructuredEvent()
object MeetingRoomHideRoom : StructuredEvent()
object MeetingRoomPhotoViewAddPhotoClicked : StructuredEvent()
object MeetingRoomPhotoViewUploadCancelled : StructuredEvent()

// doctor-screen
data class DoctorScreenWaitingTimeViewed(
    val waitingTimeShownToUser: String,
    val waitingTimeRawMinutes: Double
) : StructuredEvent()

// my-prescriptions
object MyPrescriptionsCartItemRemoved : StructuredEvent()
data class MyPrescriptionsPrescriptionReminderSelectScreenSubmit(
    val patientType: String,
    val numberOfPrescriptionsToggledOn: Double
) : StructuredEvent()
data class MyPrescriptionsRenewPrescriptionClicked(val page: String) : StructuredEvent()
/**
 * The item count is a Double, so 3 items travel as 3.0.
 */
data class MyPrescriptionsCartViewed(val numberOfItems: Double) : StructuredEvent()
object MyPrescriptionsFreeCardViewed : StructuredEvent()
object MyPrescriptionsConsentViewed : StructuredEvent()
object MyPrescriptionsSubstitutionInfoViewed : StructuredEvent()
object MyPrescriptionsPrescriptionReminderScreenViewed : StructuredEvent()
object MyPrescriptionsAddToCart : StructuredEvent()
object MyPrescriptionsConsentClosed : StructuredEvent()
object MyPrescriptionsPrescriptionReminderOnboardingScreenCancel : StructuredEvent()
/**
 * Carries originPage, as MyPrescriptionsPrescriptionReminderOnboardingScreenViewed does; the other
 * reminder-screen events here are objects.
 */
data class MyPrescriptionsPrescriptionReminderSelectScreenViewed(
    val originPage: String
) : StructuredEvent()
object MyPrescriptionsInactivePrescriptionsViewed : StructuredEvent()
/**
 * state and patientType are both Strings; the toggle's state is not a Boolean here.
 */
data class MyPrescriptionsPrescriptionReminderToggleReminder(
    val state: String,
    val patientType: String
) : StructuredEvent()
object MyPrescriptionsPrescriptionDetailsViewed : StructuredEvent()
object MyPrescriptionsOnboardingScreenViewed : StructuredEvent()
data class MyPrescriptionsPrescriptionReminderOnboardingScreenViewed(
    val originPage: String
) : StructuredEvent()
object MyPrescriptionsCartIconClicked : StructuredEvent()
object MyPrescriptionsSubstitutionViewed : StructuredEvent()
data class MyPrescriptionsPromoBoxClicked(val promoBoxName: String) : StructuredEvent()
object MyPrescriptionsAddChildClicked : StructuredEvent()
object MyPrescriptionsOnboardingScreenConfirmed : StructuredEvent()
object MyPrescriptionsConsentApproved : StructuredEvent()
object MyPrescriptionsRenewPrescriptionDeclined : StructuredEvent()
/**
 * isChild is a String, not a Boolean.
 */
data class MyPrescriptionsPrescriptionViewed(val isChild: String) : StructuredEvent()
/**
 * Carries the reason for denial as text.
 */
data class MyPrescriptionsChildPrescriptionsDenied(val reasonForDenial: String) : StructuredEvent()
object MyPrescriptionsMainPageViewed : StructuredEvent()
/**
 * Pairs the cart id with its item count, while MyPrescriptionsCartViewed carries the count alone.
 */
data class MyPrescriptionsCheckoutStart(
    val cartId: String,
    val numberOfItems: Double
) : StructuredEvent()

// booking
object BookingChildChosen : StructuredEvent()
object BookingPossibleEmergencyScreenViewed : StructuredEvent()
object BookingBookNextAvailable : StructuredEvent()
object BookingAddChildSurveyStarted : StructuredEvent()
object BookingPossibleEmergencyNurseVideoClicked : StructuredEvent()
/**
 * firstAvailableTime is text, not a time type.
 */
data class BookingBookSpecific(val firstAvailableTime: String) : StructuredEvent()
/**
 * missedMeetingId is also the field of BookingMissedCallRebook, so a view and a later rebook can
 * be matched on it.
 */
data class BookingMissedCallViewed(val missedMeetingId: String) : StructuredEvent()
object BookingChildChosenDirect : StructuredEvent()
/**
 * Carries the id of the cancelled meeting as a String.
 */
data class BookingBookingCancelled(val meetingId: String) : StructuredEvent()
/**
 * Both the patient step and the care type are Strings.
 */
data class BookingSymptomFormPageViewed(
    val symptomPatientStep: String,
    val caretype: String
) : StructuredEvent()
data class BookingMissedCallRebook(val missedMeetingId: String) : StructuredEvent()
/**
 * Only the slot count is numeric; the timeslot position and the care type are Strings.
 */
data class BookingTimePickerViewed(
    val firstSecondThirdTimeslot: String,
    val caretype: String,
    val nbrSlotsAvailable: Double
) : StructuredEvent()
object BookingPossibleEmergencyCall112Clicked : StructuredEvent()

// health-profile
object HealthProfileHealthCheckResultsBookMeetingClicked : StructuredEvent()
object HealthProfileMedicationReminderFrequencyEditFlowStarted : StructuredEvent()
object HealthProfileMyChildrenChildEdited : StructuredEvent()
object HealthProfileHealthCheckRetakeSurvey : StructuredEvent()
object HealthProfileMedicalTimelineMeetingViewed : StructuredEvent()
object HealthProfileMyChildrenChildRemoved : StructuredEvent()
object HealthProfileMedicationReminderTimesViewed : StructuredEvent()
object HealthProfileHeightConsentViewed : StructuredEvent()
object HealthProfileHealthCheckSurveyCompleted : StructuredEvent()
object HealthProfileMedicationReminderTimeEditFlowStarted : StructuredEvent()
object HealthProfileHealthCheckSurveyStarted : StructuredEvent()
object HealthProfileWeightViewed : StructuredEvent()
object HealthProfileAllergiesViewed : StructuredEvent()
object HealthProfileNicotineHabitsConsentViewed : StructuredEvent()
object HealthProfileMedicalTimelineViewed : StructuredEvent()
object HealthProfileMyChildrenChildViewed : StructuredEvent()
/**
 * The reminder state is a String, like the state field of the other toggle events.
 */
data class HealthProfileHealthCheckToggleReminder(val state: String) : StructuredEvent()
object HealthProfileMedicalTimelineCancelMeetingClicked : StructuredEvent()
object HealthProfileStepsConsentViewed : StructuredEvent()
object HealthProfileNoAllergies : StructuredEvent()
object HealthProfileMedicalTimelineMeetingSymptomFormViewed : StructuredEvent()
object HealthProfileNicotineHabitsBookMeetingClicked : StructuredEvent()
object HealthProfileMyProfileViewed : StructuredEvent()
object HealthProfileMedicationReminderTimeEdited : StructuredEvent()
object HealthProfileMedicationReminderDatesViewed : StructuredEvent()
object HealthProfileHealthCheckPreviousResultViewed : StructuredEvent()
object HealthProfileMedicationReminderDatesEditFlowStarted : StructuredEvent()
object HealthProfileMyAddressViewed : StructuredEvent()
object HealthProfileMedicalTimelineConfirmMeetingClicked : StructuredEvent()
object HealthProfileMedicalTimelineMeetingSymptomFormQuestionViewed : StructuredEvent()
object HealthProfileMyDetailsViewed : StructuredEvent()
object HealthProfileMedicalTimelineBookFollowUpMeetingClicked : StructuredEvent()
object HealthProfileMedicationReminderDatesAdded : StructuredEvent()
/**
 * Test type and result are both Strings.
 */
data class HealthProfileCovid19LabResultViewed(
    val testType: String,
    val testResult: String
) : StructuredEvent()
object HealthProfileMedicationReminderFrequencyViewed : StructuredEvent()
object HealthProfileStepsDetailsViewed : StructuredEvent()
object HealthProfileMedicationReminderNotificationViewed : StructuredEvent()
/**
 * The approval names the screen in dataScreen, while HealthProfileConsentViewed uses dataType.
 */
data class HealthProfileConsentApproved(val dataScreen: String) : StructuredEvent()
object HealthProfileHealthCheckTimelineViewed : StructuredEvent()
object HealthProfileHeightViewed : StructuredEvent()
object HealthProfileMyChildrenAddChildSurveyStarted : StructuredEvent()
object HealthProfileHealthCheckConsentViewed : StructuredEvent()
object HealthProfileMedicationReminderTimeRemoved : StructuredEvent()
object HealthProfileStepsViewed : StructuredEvent()
object HealthProfileAllergyViewed : StructuredEvent()
data class HealthProfileConsentViewed(val dataType: String) : StructuredEvent()
object HealthProfileHeightUpdated : StructuredEvent()
object HealthProfileNicotineHabitAdded : StructuredEvent()
object HealthProfileHealthCheckViewed : StructuredEvent()
object HealthProfileWeightConsentViewed : StructuredEvent()
object HealthProfileMedicationReminderNotificationTaken : StructuredEvent()
object HealthProfileMedicationReminderNotificationNotTaken : StructuredEvent()
object HealthProfileMyContactDetailsViewed : StructuredEvent()
object HealthProfileBloodPressureViewed : StructuredEvent()
object HealthProfileHealthProfileInfoViewed : StructuredEvent()
object HealthProfileMyPracticeViewed : StructuredEvent()
object HealthProfileMyPersonalDetailsViewed : StructuredEvent()
object HealthProfileMedicationReminderTimeAdded : StructuredEvent()
object HealthProfileBloodPressureConsentViewed : StructuredEvent()
object HealthProfileMedicationRemindersViewed : StructuredEvent()
object HealthProfileStepsSamsungHealthConnected : StructuredEvent()
object HealthProfileAllergiesConsentViewed : StructuredEvent()
object HealthProfileWeightUpdated : StructuredEvent()
object HealthProfileMedicationReminderEnabled : StructuredEvent()
/**
 * firstTimeSeen is a String.
 */
data class HealthProfileAllergyAdded(val firstTimeSeen: String) : StructuredEvent()
object HealthProfileMedicationReminderDisabled : StructuredEvent()
object HealthProfileNicotineHabitsViewed : StructuredEvent()
object HealthProfileAllergyBookMeetingClicked : StructuredEvent()
object HealthProfileMedicalTimelineRescheduleMeetingClicked : StructuredEvent()
object HealthProfileBloodPressureUpdated : StructuredEvent()
object HealthProfileMedicationReminderDatesEdited : StructuredEvent()
object HealthProfileNicotineHabitEdited : StructuredEvent()
object HealthProfileMedicalTimelineMeetingSymptomFormImageViewed : StructuredEvent()
object HealthProfileMedicationReminderFrequencyEdited : StructuredEvent()
object HealthProfileStepsAppleHealthConnected : StructuredEvent()
object HealthProfileMyChildrenViewed : StructuredEvent()
object HealthProfileAllergyRemoved : StructuredEvent()

// settings
object SettingsContactDetailsUpdated : StructuredEvent()
/**
 * state is a String, as in the other toggle events.
 */
data class SettingsNotificationSettingsToggleAutoFollowUp(val state: String) : StructuredEvent()
object SettingsFaqViewed : StructuredEvent()
object SettingsHealthCentreCalled : StructuredEvent()
object SettingsContactDetailsOpened : StructuredEvent()
object SettingsHealthInsuranceViewed : StructuredEvent()
/**
 * notificationState is a String, not an enum or a Boolean.
 */
data class SettingsNotificationState(val notificationState: String) : StructuredEvent()
object SettingsAboutViewed : StructuredEvent()
object SettingsEhmConsentsViewed : StructuredEvent()
object SettingsMarketingSettingsChanged : StructuredEvent()
object SettingsNotificationSettingsClicked : StructuredEvent()
object SettingsLicensesViewed : StructuredEvent()
object SettingsUserLogout : StructuredEvent()
object SettingsNotificationSettingsViewed : StructuredEvent()
object SettingsEnableHealthProfileData : StructuredEvent()
object SettingsImprintViewed : StructuredEvent()
object SettingsLanguageOpened : StructuredEvent()
object SettingsLegalViewed : StructuredEvent()
object SettingsPrivacyPolicyViewed : StructuredEvent()
object SettingsSupportTriageViewed : StructuredEvent()
object SettingsSupportViewed : StructuredEvent()
object SettingsMyHealthCentreViewed : StructuredEvent()
object SettingsLanguageUpdated : StructuredEvent()
object SettingsDisableHealthProfileData : StructuredEvent()
object SettingsSettingsViewed : StructuredEvent()
object SettingsHealthInsuranceUpdated : StructuredEvent()
object SettingsMarketingSettingsOpened : StructuredEvent()

// auto-follow-up
object AutoFollowUpPushClicked : StructuredEvent()
object AutoFollowUpActivityCardClicked : StructuredEvent()
object AutoFollowUpNotificationSettingsClicked : StructuredEvent()
object AutoFollowUpFollowUpScreen1Viewed : StructuredEvent()

// symptom-checker
data class SymptomCheckerRecommendationScreenCtaButtonClicked(
    val buttonName: String,
    val symptomPatientRecommendationScreen: String
) : StructuredEvent()
/**
 * Carries the recommendation only, with no button name, unlike the recommendation-screen CTA
 * event.
 */
data class SymptomCheckerCardReadRecommendationCtaButtonClicked(
    val symptomPatientRecommendation: String
) : StructuredEvent()
data class SymptomCheckerOnboardingScreenViewed(val symptomPatient: String) : StructuredEvent()
/**
 * Has the same pair of fields as SymptomCheckerCardRemindersToggled and
 * MyPrescriptionsPrescriptionReminderToggleReminder, each a separate type.
 */
data class SymptomCheckerRecommendationScreenContinuedMonitoringToggled(
    val state: String,
    val patientType: String
) : StructuredEvent()
data class SymptomCheckerRecommendationScreenViewed(
    val symptomPatientRecommendation: String
) : StructuredEvent()
data class SymptomCheckerCardRemindersToggled(
    val state: String,
    val patientType: String
) : StructuredEvent()
object SymptomCheckerReminderNotificationClicked : StructuredEvent()
data class SymptomCheckerCardContinuedMonitoringDisabled(
    val symptomPatientRecommendation: String
) : StructuredEvent()

// self-assessment
data class SelfAssessmentOnboardingScreenViewed(
    val psychologySymptomPatient: String,
    val treatmentType: String
) : StructuredEvent()
/**
 * Mirrors SymptomCheckerRecommendationScreenViewed, but in the self-assessment category.
 */
data class SelfAssessmentRecommendationScreenViewed(
    val psychologySymptomPatientRecommendation: String
) : StructuredEvent()
/**
 * Pairs buttonName with the screen, in the same shape as
 * SymptomCheckerRecommendationScreenCtaButtonClicked.
 */
data class SelfAssessmentRecommendationScreenCtaButtonClicked(
    val buttonName: String,
    val psychologySymptomPatientRecommendationScreen: String
) : StructuredEvent()
data class SelfAssessmentInTreatmentConfirmationScreenViewed(
    val psychologySymptomPatient: String
) : StructuredEvent()

// uk-practice-selector
data class UkPracticeSelectorPracticeSelectorCompleted(
    val ukFunnel: String,
    val theViewPracticeWasSelectedFrom: String
) : StructuredEvent()
/**
 * Carries the practice's source as a String.
 */
data class UkPracticeSelectorPracticeSelected(
    val theSourceOfThePractice: String
) : StructuredEvent()
/**
 * The count of map results is a String here, while UkPracticeSelectorPracticeResultsViewed carries
 * its count as a Double.
 */
data class UkPracticeSelectorPracticeMapViewed(
    val theNumberOfResultsShowingOnTheMap: String
) : StructuredEvent()
/**
 * Carries whatever was typed into the search field.
 */
data class UkPracticeSelectorCantFindPracticeButtonClicked(
    val dataEnteredIntoTheSearchField: String
) : StructuredEvent()
object UkPracticeSelectorTryLiviPrivateClicked : StructuredEvent()
object UkPracticeSelectorMapZoomedOut : StructuredEvent()
/**
 * ukFunnel also appears in UkPracticeSelectorPracticeSelectorCompleted and
 * UkIdentityVerificationVerificationStart, so these events share that value.
 */
data class UkPracticeSelectorPracticeSelectorStarted(val ukFunnel: String) : StructuredEvent()
object UkPracticeSelectorSupportContacted : StructuredEvent()
object UkPracticeSelectorMapZoomedIn : StructuredEvent()
object UkPracticeSelectorNotificationRequested : StructuredEvent()
/**
 * Holds the phrase and the list view as Strings and the result count as a Double, for example 12
 * results as 12.0.
 */
data class UkPracticeSelectorPracticeResultsViewed(
    val searchPhrase: String,
    val listView: String,
    val numberOfSearchResults: Double
) : StructuredEvent()
object UkPracticeSelectorPrivateAssigned : StructuredEvent()

// uk-identity-verification
object UkIdentityVerificationRetryVerification : StructuredEvent()
object UkIdentityVerificationPersonalDetailsEntered : StructuredEvent()
object UkIdentityVerificationIxsafenInfoViewed : StructuredEvent()
data class UkIdentityVerificationVerificationStart(val ukFunnel: String) : StructuredEvent()
object UkIdentityVerificationHomeDetailsEntered : StructuredEvent()

// uk-booking
data class UkBookingBookPartnerGp(
    val daysUntilFirstAvailableTimeslot: String,
    val practiceName: String
) : StructuredEvent()
/**
 * waitingTimeShown is text.
 */
data class UkBookingBookNextAvailable(val waitingTimeShown: String) : StructuredEvent()
/**
 * The day count is a String, as in UkBookingBookPartnerGp.
 */
data class UkBookingBookLiviGp(val daysUntilFirstAvailableTimeslot: String) : StructuredEvent()

// fr-booking
object FrBookingPrivateModel : StructuredEvent()
object FrBookingMedicalCenterModel : StructuredEvent()
/**
 * copyRef is a String, also used by FrHomescreenHomeScreen.
 */
data class FrBookingBookingScreen(val copyRef: String) : StructuredEvent()
/**
 * doctorType is a String.
 */
data class FrBookingBookingConfirmed(val doctorType: String) : StructuredEvent()

// fr-core-funnel
object FrCoreFunnelZipEntered : StructuredEvent()
object FrCoreFunnelSignupDetailsClick : StructuredEvent()

// fr-checkout
object FrCheckoutPrivateModel : StructuredEvent()
object FrCheckoutMedicalCenterModel : StructuredEvent()
object FrCheckoutPriceDisclaimer : StructuredEvent()

// reimbursement-alert
object ReimbursementAlertNotificationViewed : StructuredEvent()
object ReimbursementAlertLearnMoreClicked : StructuredEvent()
object ReimbursementAlertSkipClicked : StructuredEvent()

// fr-find-your-mt
object FrFindYourMtSearchMtViewed : StructuredEvent()
/**
 * These fr-find-your-mt events are all objects; the child variants below are separate objects in
 * their own category.
 */
object FrFindYourMtConfirmedMtNotFoundViewed : StructuredEvent()
object FrFindYourMtConfirmedMtNotFoundClicked : StructuredEvent()
object FrFindYourMtNotFoundConfirmationClicked : StructuredEvent()
object FrFindYourMtConfirmedMtFoundViewed : StructuredEvent()
object FrFindYourMtMtAskViewed : StructuredEvent()
object FrFindYourMtHasMtConfirmationClicked : StructuredEvent()
object FrFindYourMtConfirmedMtFoundClicked : StructuredEvent()
object FrFindYourMtHasMtRefuteClicked : StructuredEvent()
object FrFindYourMtNotFoundRefuteClicked : StructuredEvent()
object FrFindYourMtMtChangeSettingsViewed : StructuredEvent()

// fr-find-your-mt-child
object FrFindYourMtChildSearchMtViewed : StructuredEvent()
/**
 * The child block adds HasSameMt confirmation and refute objects that the block above lacks.
 */
object FrFindYourMtChildConfirmedMtNotFoundViewed : StructuredEvent()
object FrFindYourMtChildConfirmedMtNotFoundClicked : StructuredEvent()
object FrFindYourMtChildNotFoundConfirmationClicked : StructuredEvent()
object FrFindYourMtChildHasSameMtRefuteClicked : StructuredEvent()
object FrFindYourMtChildConfirmedMtFoundViewed : StructuredEvent()
object FrFindYourMtChildMtAskViewed : StructuredEvent()
object FrFindYourMtChildHasSameMtConfirmationClicked : StructuredEvent()
object FrFindYourMtChildHasMtConfirmationClicked : StructuredEvent()
object FrFindYourMtChildConfirmedMtFoundClicked : StructuredEvent()
object FrFindYourMtChildHasMtRefuteClicked : StructuredEvent()
object FrFindYourMtChildNotFoundRefuteClicked : StructuredEvent()
object FrFindYourMtChildMtChangeSettingsViewed : StructuredEvent()

// fr-help-find-an-mt
object FrHelpFindAnMtReminderMtNotFoundDismissed : StructuredEvent()
/**
 * The events of this category carry no data.
 */
object FrHelpFindAnMtPromoClicked : StructuredEvent()
object FrHelpFindAnMtReminderPresented : StructuredEvent()
object FrHelpFindAnMtAlanMapClicked : StructuredEvent()
object FrHelpFindAnMtReminderMtFoundConfirmed : StructuredEvent()

// se-psy-treatment-program
object SePsyTreatmentProgramStep2Viewed : StructuredEvent()
object SePsyTreatmentProgramCardClicked : StructuredEvent()
object SePsyTreatmentProgramStep1Viewed : StructuredEvent()
/**
 * exerciseName is also the field of SePsyTreatmentProgramPdfDownloaded.
 */
data class SePsyTreatmentProgramInstructionClicked(val exerciseName: String) : StructuredEvent()
object SePsyTreatmentProgramStep5Viewed : StructuredEvent()
object SePsyTreatmentProgramIntroViewed : StructuredEvent()
object SePsyTreatmentProgramStep4Viewed : StructuredEvent()
object SePsyTreatmentProgramCardProgramClicked : StructuredEvent()
data class SePsyTreatmentProgramPdfDownloaded(val exerciseName: String) : StructuredEvent()
object SePsyTreatmentProgramStep3Viewed : StructuredEvent()
/**
 * The only event in this category that carries a moduleName.
 */
data class SePsyTreatmentProgramLearntMoreClicked(val moduleName: String) : StructuredEvent()

// se-listing
data class SeListingFormViewed(val listingFlowId: String) : StructuredEvent()
/**
 * In se-listing, the viewed events carry listingFlowId and the clicked events are objects.
 */
data class SeListingSignViewed(val listingFlowId: String) : StructuredEvent()
data class SeListingDoneViewed(val listingFlowId: String) : StructuredEvent()
object SeListingRegisterClicked : StructuredEvent()
object SeListingSignClicked : StructuredEvent()
data class SeListingIntroViewed(val listingFlowId: String) : StructuredEvent()
data class SeListingMoreInfoViewed(val listingFlowId: String) : StructuredEvent()
object SeListingMoreInfoClicked : StructuredEvent()
object SeListingDismissClicked : StructuredEvent()
object SeListingPromocardClicked : StructuredEvent()

// se-homescreen
data class SeHomescreenSymptomBoxClicked(val symptomId: String) : StructuredEvent()
object SeHomescreenBookAppointmentClicked : StructuredEvent()
object SeHomescreenBookAnotherAppointmentClicked : StructuredEvent()
/**
 * Carries symptomId, like SeHomescreenSymptomBoxClicked.
 */
data class SeHomescreenSymptomDetailBookAppointmentClicked(
    val symptomId: String
) : StructuredEvent()

// snowplow-example-category
object SnowplowExampleCategoryMyRestrictedEvent : StructuredEvent()
object SnowplowExampleCategoryBasicEvent : StructuredEvent()
/**
 * Carries symptomId, unlike the other restricted event, which is an object.
 */
data class SnowplowExampleCategoryMyEventWithRestrictedContent(
    val symptomId: String
) : StructuredEvent()
/**
 * Mixes types: userIsCool is a String and userAge a Double, so age 30 travels as 30.0.
 */
data class SnowplowExampleCategoryMyEvent(
    val searchString: String,
    val userIsCool: String,
    val userAge: Double
) : StructuredEvent()

// fr-homescreen
data class FrHomescreenHomeScreen(val copyRef: String) : StructuredEvent()

// fr-loginscreen
data class FrLoginscreenHomeScreen(val hasWaitingTime: String) : StructuredEvent()

// recovery-request
object RecoveryRequestRecoveryCompleted : StructuredEvent()
/**
 * recoveryStatus is a String; RecoveryRequestRecoveryStatusViewed uses requestStatus instead.
 */
data class RecoveryRequestSupportContacted(val recoveryStatus: String) : StructuredEvent()
object RecoveryRequestRecoveryStarted : StructuredEvent()
data class RecoveryRequestRecoveryStatusViewed(val requestStatus: String) : StructuredEvent()

// im1-gp-linkage
object Im1GpLinkageAlertAccepted : StructuredEvent()
object Im1GpLinkagePressedConnect : StructuredEvent()
/**
 * origin is also the field of the appointments and prescriptions click events.
 */
data class Im1GpLinkageClickedMedicalRecord(val origin: String) : StructuredEvent()
data class Im1GpLinkageClickedAppointments(val origin: String) : StructuredEvent()
object Im1GpLinkageFailedToConnect : StructuredEvent()
data class Im1GpLinkageClickedPrescriptions(val origin: String) : StructuredEvent()
object Im1GpLinkageHasNhsPasscodes : StructuredEvent()
object Im1GpLinkageSucceededWithConnect : StructuredEvent()
object Im1GpLinkageStartedConnectionFlow : StructuredEvent()

// se-pollen-widget
data class SePollenWidgetAddAllergyClicked(val hasHealthProfileConsent: String) : StructuredEvent()
/**
 * The pollen-widget events other than adding an allergy are objects.
 */
object SePollenWidgetRenewPrescriptionClicked : StructuredEvent()
object SePollenWidgetChangeLocation : StructuredEvent()

// push-campaign
data class PushCampaignNotificationClicked(val campaignLabel: String) : StructuredEvent()

// web-mvp
object WebMvpSignupViewed : StructuredEvent()
object WebMvpSymptomFormStarted : StructuredEvent()
object WebMvpErRecommendationViewed : StructuredEvent()
object WebMvpSummaryViewed : StructuredEvent()

// covid-19
data class Covid19Covid19ScreenViewed(val covid19ScreenName: String) : StructuredEvent()
/**
 * An object, while the screen-viewed event carries the screen name.
 */
object Covid19Covid19ScreenCtaClicked : StructuredEvent()

// async_messaging
data class AsyncMessagingAttachmentUploadStarted(
    val attachmentType: String,
    val conversationId: String
) : StructuredEvent()
/**
 * All three attachment events share attachmentType and conversationId, so the start, completion
 * and deletion of one attachment can be matched on them.
 */
data class AsyncMessagingAttachmentUploadCompleted(
    val attachmentType: String,
    val conversationId: String
) : StructuredEvent()
data class AsyncMessagingAttachmentUploadDeleted(
    val attachmentType: String,
    val conversationId: String
) : StructuredEvent()

// notifications-permission-request
data class NotificationsPermissionRequestDialogViewed(
    val triggerSource: String,
    val deviceId: String
) : StructuredEvent()
/**
 * deviceId is a field of all three permission-request events.
 */
data class NotificationsPermissionRequestDialogCtaClicked(
    val ctaClicked: String,
    val deviceId: String
) : StructuredEvent()
data class NotificationsPermissionRequestRequestCompleted(
    val result: String,
    val deviceId: String
) : StructuredEvent()

// inbox
object InboxViewed : StructuredEvent()
/**
 * subject and id are both Strings; InboxViewed carries no data.
 */
data class InboxMessageViewed(val subject: String, val id: String) : StructuredEvent()

// Events with category and action from the server
data class BackendGenerated(
    val category: String,
    val eventName: String,
    val label: String,
    val property: String?,
    val value: Double?
) : StructuredEvent()
