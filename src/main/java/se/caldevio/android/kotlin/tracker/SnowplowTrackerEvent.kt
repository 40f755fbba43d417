/*
 * Turns each app analytics event object into a Snowplow Structured event that the tracker can
 * send. The single value() method switches on the concrete StructuredEvent subtype and picks a
 * fixed pair of category and action strings. It copies at most three event fields into the label,
 * property and value slots. Every branch also attaches the list returned by
 * SnowplowTrackerContext.get() through the private addContexts extension, which restores the
 * Structured type after the library's contexts() call. BackendGenerated is the only branch whose
 * category and action come from event data rather than literals, and the class keeps no state
 * between calls.
 */
package se.caldevio.android.kotlin.tracker

import com.snowplowanalytics.snowplow.event.AbstractEvent
import com.snowplowanalytics.snowplow.event.Structured
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

/**
 * Has no fields and no constructor arguments, so every instance behaves the same. The only input
 * beyond the event is whatever SnowplowTrackerContext.get() returns when a conversion runs. An
 * action string alone does not identify an event, because several actions repeat under different
 * categories. For example, waiting-time-viewed appears under onboarding-screen, home-screen and
 * doctor-screen, and patient-rating-clicked appears under both meeting and meeting-room. Likewise,
 * book-next-available is shared by booking and uk-booking, and promo-box-clicked by home-screen
 * and my-prescriptions. Only the pair of strings tells those events apart, so a category literal
 * needs as much care as an action literal when it is edited.
 */
class SnowplowTrackerEvent {

    /**
     * Builds and returns a new Structured for the given event. The when is an expression with no
     * else branch, so Kotlin requires it to be exhaustive over StructuredEvent. Adding a subtype
     * without adding a branch here is therefore a compile error rather than a silent miss.
     * Branches pass event fields straight into label(), property() and value() without conversion.
     * For example, HomeScreenWaitingTimeViewed puts waitingTimeShownToUser in the label,
     * displayContext in the property and waitingTimeRawMinutes in the value.
     * SnowplowTrackerContext.get() is called inside the chosen branch on each invocation, so the
     * attached contexts reflect the moment value() runs, not when the event object was built.
     */
    fun value(event: StructuredEvent): Structured = when (event) {

        // Core funnel events
        is CoreFunnelAppOpen ->
            Structured("core-funnel", "app-open")
                .addContexts(SnowplowTrackerContext.get())

        is CoreFunnelLoginStart ->
            Structured("core-funnel", "login-start")
                .addContexts(SnowplowTrackerContext.get())

        is CoreFunnelLoginComplete ->
            Structured("core-funnel", "login-complete")
                .addContexts(SnowplowTrackerContext.get())

        is CoreFunnelBookingStart ->
            Structured("core-funnel", "booking-start")
                .addContexts(SnowplowTrackerContext.get())

        is CoreFunnelSymptomFormStart ->
            Structured("core-funnel", "symptom-form-start")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.symptomId)
                .property(event.caretype)

        is CoreFunnelSymptomFormComplete ->
            Structured("core-funnel", "symptom-form-complete")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.symptomId)
                .property(event.caretype)

        is CoreFunnelFinaliseBookingStart ->
            Structured("core-funnel", "finalise-booking-start")
                .addContexts(SnowplowTrackerContext.get())
                .property(event.bookType)

        is CoreFunnelPaymentStart ->
            Structured("core-funnel", "payment-start")
                .addContexts(SnowplowTrackerContext.get())

        is CoreFunnelPaymentComplete ->
            Structured("core-funnel", "payment-complete")
                .addContexts(SnowplowTrackerContext.get())

        is CoreFunnelBookingComplete ->
            Structured("core-funnel", "booking-complete")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.symptomId)
                .property(event.caretype)

        is CoreFunnelBookedUpcomingDay ->
            Structured("core-funnel", "booked-upcoming-day")
                .addContexts(SnowplowTrackerContext.get())

        is CoreFunnelCallReceived ->
            Structured("core-funnel", "call-received")
                .addContexts(SnowplowTrackerContext.get())

        is CoreFunnelMeetingStart ->
            Structured("core-funnel", "meeting-start")
                .addContexts(SnowplowTrackerContext.get())

        is CoreFunnelMeetingComplete ->
            Structured("core-funnel", "meeting-complete")
                .addContexts(SnowplowTrackerContext.get())

        is CoreFunnelPatientSurveySent ->
            Structured("core-funnel", "patient-survey-sent")
                .addContexts(SnowplowTrackerContext.get())

        is CoreFunnelUserAccountCreated ->
            Structured("core-funnel", "user-account-created")
                .addContexts(SnowplowTrackerContext.get())

        is CoreFunnelDeepLinkOpen ->
            Structured("core-funnel", "deep-link-open")
                .addContexts(SnowplowTrackerContext.get())

        is CoreFunnelHomeScreenViewed ->
            Structured("core-funnel", "home-screen-viewed")
                .addContexts(SnowplowTrackerContext.get())


        // Onboarding events
        is OnboardingScreenWaitingTimeViewed ->
            Structured("onboarding-screen", "waiting-time-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.waitingTimeShownToUser)
                .value(event.waitingTimeRawMinutes)


        // Home screen events
        is HomeScreenPromoBoxClicked ->
            Structured("home-screen", "promo-box-clicked")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.promoBoxName)

        is HomeScreenWaitingTimeViewed ->
            Structured("home-screen", "waiting-time-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.waitingTimeShownToUser)
                .property(event.displayContext)
                .value(event.waitingTimeRawMinutes)

        is HomeScreenActivityCardClicked ->
            Structured("home-screen", "activity-card-clicked")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.activityCardName)
                .value(event.anyValue)

        is HomeScreenCtaButtonClicked ->
            Structured("home-screen", "cta-button-clicked")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.buttonName)

        is HomeScreenSymptomBoxClicked ->
            Structured("home-screen", "symptom-box-clicked")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.symptomId)
                .value(event.carouselSlotNumber)


        // Promo screen events
        is PromoScreenHealthCheckViewed ->
            Structured("promo-screen", "health-check-viewed")
                .addContexts(SnowplowTrackerContext.get())


        // Search events
        is SearchToMeetingSearchResultsViewed ->
            Structured("search-to-meeting", "search-results-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.searchPhrase)
                .property(event.symptomContentZendeskNbrResults)
                .value(event.numberOfSearchResults)

        is SearchToMeetingSearchBarClicked ->
            Structured("search-to-meeting", "search-bar-clicked")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.screen)

        is SearchToMeetingSearchResultClicked ->
            Structured("search-to-meeting", "search-result-clicked")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.resultTypeContentId)
                .property(event.sectionRowNbr)

        // Health info events
        is HealthInfoArticleViewed ->
            Structured("health-info", "article-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.articleTypeContentIdContentName)


        // Meeting events
        is MeetingPatientRatingClicked ->
            Structured("meeting", "patient-rating-clicked")
                .addContexts(SnowplowTrackerContext.get())
                .value(event.numberOfStars)


        // Meeting room events
        is MeetingRoomCameraDisable ->
            Structured("meeting-room", "camera-disable")
                .addContexts(SnowplowTrackerContext.get())

        is MeetingRoomPhotoViewUploadDone ->
            Structured("meeting-room", "photo-view-upload-done")
                .addContexts(SnowplowTrackerContext.get())

        is MeetingRoomPhotoViewUploadRetryClicked ->
            Structured("meeting-room", "photo-view-upload-retry-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is MeetingRoomFaqExpand ->
            Structured("meeting-room", "faq-expand")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.question)

        is MeetingRoomPatientRatingClicked ->
            Structured("meeting-room", "patient-rating-clicked")
                .addContexts(SnowplowTrackerContext.get())
                .value(event.numberOfStars)

        is MeetingRoomPhotoViewClosed ->
            Structured("meeting-room", "photo-view-closed")
                .addContexts(SnowplowTrackerContext.get())

        is MeetingRoomCameraSwitch ->
            Structured("meeting-room", "camera-switch")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.direction)

        is MeetingRoomMicrophoneEnable ->
            Structured("meeting-room", "microphone-enable")
                .addContexts(SnowplowTrackerContext.get())

        is MeetingRoomCameraEnable ->
            Structured("meeting-room", "camera-enable")
                .addContexts(SnowplowTrackerContext.get())

        is MeetingRoomWaitingRoomViewed ->
            Structured("meeting-room", "waiting-room-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is MeetingRoomMicrophoneDisable ->
            Structured("meeting-room", "microphone-disable")
                .addContexts(SnowplowTrackerContext.get())

        is MeetingRoomQuestionsAnsweredClicked ->
            Structured("meeting-room", "questions-answered-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is MeetingRoomCallEnd ->
            Structured("meeting-room", "call-end")
                .addContexts(SnowplowTrackerContext.get())

        is MeetingRoomPhotoViewOpened ->
            Structured("meeting-room", "photo-view-opened")
                .addContexts(SnowplowTrackerContext.get())

        is MeetingRoomPhotoViewUploadInitiated ->
            Structured("meeting-room", "photo-view-upload-initiated")
                .addContexts(SnowplowTrackerContext.get())

        is MeetingRoomPhotoViewUploadFailed ->
            Structured("meeting-room", "photo-view-upload-failed")
                .addContexts(SnowplowTrackerContext.get())

        is MeetingRoomHideRoom ->
            Structured("meeting-room", "hide-room")
                .addContexts(SnowplowTrackerContext.get())

        is MeetingRoomPhotoViewAddPhotoClicked ->
            Structured("meeting-room", "photo-view-add-photo-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is MeetingRoomPhotoViewUploadCancelled ->
            Structured("meeting-room", "photo-view-upload-cancelled")
                .addContexts(SnowplowTrackerContext.get())

        // Doctor screen events
        is DoctorScreenWaitingTimeViewed ->
            Structured("doctor-screen", "waiting-time-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.waitingTimeShownToUser)
                .value(event.waitingTimeRawMinutes)


        // My prescriptions events
        is MyPrescriptionsCartItemRemoved ->
            Structured("my-prescriptions", "cart-item-removed")
                .addContexts(SnowplowTrackerContext.get())

        is MyPrescriptionsPrescriptionReminderSelectScreenSubmit ->
            Structured("my-prescriptions", "prescription-reminder-select-screen-submit")
                .addContexts(SnowplowTrackerContext.get())
                .property(event.patientType)
                .value(event.numberOfPrescriptionsToggledOn)

        is MyPrescriptionsRenewPrescriptionClicked ->
            Structured("my-prescriptions", "renew-prescription-clicked")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.page)

        is MyPrescriptionsCartViewed ->
            Structured("my-prescriptions", "cart-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .value(event.numberOfItems)

        is MyPrescriptionsFreeCardViewed ->
            Structured("my-prescriptions", "free-card-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is MyPrescriptionsConsentViewed ->
            Structured("my-prescriptions", "consent-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is MyPrescriptionsSubstitutionInfoViewed ->
            Structured("my-prescriptions", "substitution-info-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is MyPrescriptionsPrescriptionReminderScreenViewed ->
            Structured("my-prescriptions", "prescription-reminder-screen-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is MyPrescriptionsAddToCart ->
            Structured("my-prescriptions", "add-to-cart")
                .addContexts(SnowplowTrackerContext.get())

        is MyPrescriptionsConsentClosed ->
            Structured("my-prescriptions", "consent-closed")
                .addContexts(SnowplowTrackerContext.get())

        is MyPrescriptionsPrescriptionReminderOnboardingScreenCancel ->
            Structured("my-prescriptions", "prescription-reminder-onboarding-screen-cancel")
                .addContexts(SnowplowTrackerContext.get())

        is MyPrescriptionsPrescriptionReminderSelectScreenViewed ->
            Structured("my-prescriptions", "prescription-reminder-select-screen-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.originPage)

        is MyPrescriptionsInactivePrescriptionsViewed ->
            Structured("my-prescriptions", "inactive-prescriptions-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is MyPrescriptionsPrescriptionReminderToggleReminder ->
            Structured("my-prescriptions", "prescription-reminder-toggle-reminder")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.state)
                .property(event.patientType)

        is MyPrescriptionsPrescriptionDetailsViewed ->
            Structured("my-prescriptions", "prescription-details-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is MyPrescriptionsOnboardingScreenViewed ->
            Structured("my-prescriptions", "onboarding-screen-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is MyPrescriptionsPrescriptionReminderOnboardingScreenViewed ->
            Structured("my-prescriptions", "prescription-reminder-onboarding-screen-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.originPage)

        is MyPrescriptionsCartIconClicked ->
            Structured("my-prescriptions", "cart-icon-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is MyPrescriptionsSubstitutionViewed ->
            Structured("my-prescriptions", "substitution-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is MyPrescriptionsPromoBoxClicked ->
            Structured("my-prescriptions", "promo-box-clicked")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.promoBoxName)

        is MyPrescriptionsAddChildClicked  ->
            Structured("my-prescriptions", "add-child-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is MyPrescriptionsOnboardingScreenConfirmed  ->
            Structured("my-prescriptions", "onboarding-screen-confirmed")
                .addContexts(SnowplowTrackerContext.get())

        is MyPrescriptionsConsentApproved  ->
            Structured("my-prescriptions", "consent-approved")
                .addContexts(SnowplowTrackerContext.get())

        is MyPrescriptionsRenewPrescriptionDeclined  ->
            Structured("my-prescriptions", "renew-prescription-declined")
                .addContexts(SnowplowTrackerContext.get())

        is MyPrescriptionsPrescriptionViewed  ->
            Structured("my-prescriptions", "prescription-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.isChild)

        is MyPrescriptionsChildPrescriptionsDenied  ->
            Structured("my-prescriptions", "child-prescriptions-denied")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.reasonForDenial)

        is MyPrescriptionsMainPageViewed  ->
            Structured("my-prescriptions", "main-page-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is MyPrescriptionsCheckoutStart  ->
            Structured("my-prescriptions", "checkout-start")
                .addContexts(SnowplowTrackerContext.get())
                .property(event.cartId)
                .value(event.numberOfItems)


        // Booking events
        is BookingChildChosen  ->
            Structured("booking", "child-chosen")
                .addContexts(SnowplowTrackerContext.get())

        is BookingPossibleEmergencyScreenViewed  ->
            Structured("booking", "possible-emergency-screen-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is BookingBookNextAvailable  ->
            Structured("booking", "book-next-available")
                .addContexts(SnowplowTrackerContext.get())

        is BookingAddChildSurveyStarted  ->
            Structured("booking", "add-child-survey-started")
                .addContexts(SnowplowTrackerContext.get())

        is BookingPossibleEmergencyNurseVideoClicked  ->
            Structured("booking", "possible-emergency-nurse-video-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is BookingBookSpecific  ->
            Structured("booking", "book-specific")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.firstAvailableTime)

        is BookingMissedCallViewed  ->
            Structured("booking", "missed-call-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.missedMeetingId)

        is BookingChildChosenDirect  ->
            Structured("booking", "child-chosen-direct")
                .addContexts(SnowplowTrackerContext.get())

        is BookingBookingCancelled  ->
            Structured("booking", "booking-cancelled")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.meetingId)

        is BookingSymptomFormPageViewed  ->
            Structured("booking", "symptom-form-page-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.symptomPatientStep)
                .property(event.caretype)

        is BookingMissedCallRebook  ->
            Structured("booking", "missed-call-rebook")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.missedMeetingId)

        is BookingTimePickerViewed  ->
            Structured("booking", "time-picker-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.firstSecondThirdTimeslot)
                .property(event.caretype)
                .value(event.nbrSlotsAvailable)

        is BookingPossibleEmergencyCall112Clicked  ->
            Structured("booking", "possible-emergency-call-112-clicked")
                .addContexts(SnowplowTrackerContext.get())


        // Health profile events
        is HealthProfileHealthCheckResultsBookMeetingClicked  ->
            Structured("health-profile", "health-check-results-book-meeting-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicationReminderFrequencyEditFlowStarted  ->
            Structured("health-profile", "medication-reminder-frequency-edit-flow-started")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMyChildrenChildEdited  ->
            Structured("health-profile", "my-children-child-edited")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileHealthCheckRetakeSurvey  ->
            Structured("health-profile", "health-check-retake-survey")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicalTimelineMeetingViewed  ->
            Structured("health-profile", "medical-timeline-meeting-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMyChildrenChildRemoved  ->
            Structured("health-profile", "my-children-child-removed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicationReminderTimesViewed  ->
            Structured("health-profile", "medication-reminder-times-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileHeightConsentViewed  ->
            Structured("health-profile", "height-consent-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileHealthCheckSurveyCompleted  ->
            Structured("health-profile", "health-check-survey-completed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicationReminderTimeEditFlowStarted  ->
            Structured("health-profile", "medication-reminder-time-edit-flow-started")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileHealthCheckSurveyStarted  ->
            Structured("health-profile", "health-check-survey-started")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileWeightViewed  ->
            Structured("health-profile", "weight-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileAllergiesViewed  ->
            Structured("health-profile", "allergies-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileNicotineHabitsConsentViewed  ->
            Structured("health-profile", "nicotine-habits-consent-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicalTimelineViewed  ->
            Structured("health-profile", "medical-timeline-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMyChildrenChildViewed  ->
            Structured("health-profile", "my-children-child-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileHealthCheckToggleReminder  ->
            Structured("health-profile", "health-check-toggle-reminder")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.state)

        is HealthProfileMedicalTimelineCancelMeetingClicked  ->
            Structured("health-profile", "medical-timeline-cancel-meeting-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileStepsConsentViewed  ->
            Structured("health-profile", "steps-consent-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileNoAllergies  ->
            Structured("health-profile", "no_allergies")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicalTimelineMeetingSymptomFormViewed  ->
            Structured("health-profile", "medical-timeline-meeting-symptom-form-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileNicotineHabitsBookMeetingClicked  ->
            Structured("health-profile", "nicotine-habits-book-meeting-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMyProfileViewed  ->
            Structured("health-profile", "my-profile-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicationReminderTimeEdited  ->
            Structured("health-profile", "medication-reminder-time-edited")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicationReminderDatesViewed  ->
            Structured("health-profile", "medication-reminder-dates-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileHealthCheckPreviousResultViewed  ->
            Structured("health-profile", "health-check-previous-result-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicationReminderDatesEditFlowStarted  ->
            Structured("health-profile", "medication-reminder-dates-edit-flow-started")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMyAddressViewed  ->
            Structured("health-profile", "my-address-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicalTimelineConfirmMeetingClicked  ->
            Structured("health-profile", "medical-timeline-confirm-meeting-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicalTimelineMeetingSymptomFormQuestionViewed  ->
            Structured("health-profile", "medical-timeline-meeting-symptom-form-question-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMyDetailsViewed  ->
            Structured("health-profile", "my-details-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicalTimelineBookFollowUpMeetingClicked  ->
            Structured("health-profile", "medical-timeline-book-follow-up-meeting-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicationReminderDatesAdded  ->
            Structured("health-profile", "medication-reminder-dates-added")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileCovid19LabResultViewed  ->
            Structured("health-profile", "covid19-lab-result-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.testType)
                .property(event.testResult)

        is HealthProfileMedicationReminderFrequencyViewed  ->
            Structured("health-profile", "medication-reminder-frequency-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileStepsDetailsViewed  ->
            Structured("health-profile", "steps-details-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicationReminderNotificationViewed  ->
            Structured("health-profile", "medication-reminder-notification-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileConsentApproved  ->
            Structured("health-profile", "consent-approved")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.dataScreen)

        is HealthProfileHealthCheckTimelineViewed  ->
            Structured("health-profile", "health-check-timeline-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileHeightViewed  ->
            Structured("health-profile", "height-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMyChildrenAddChildSurveyStarted  ->
            Structured("health-profile", "my-children-add-child-survey-started")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileHealthCheckConsentViewed  ->
            Structured("health-profile", "health-check-consent-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicationReminderTimeRemoved  ->
            Structured("health-profile", "medication-reminder-time-removed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileStepsViewed  ->
            Structured("health-profile", "steps-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileAllergyViewed  ->
            Structured("health-profile", "allergy-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileConsentViewed  ->
            Structured("health-profile", "consent-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.dataType)

        is HealthProfileHeightUpdated  ->
            Structured("health-profile", "height-updated")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileNicotineHabitAdded  ->
            Structured("health-profile", "nicotine-habit-added")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileHealthCheckViewed  ->
            Structured("health-profile", "health-check-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileWeightConsentViewed  ->
            Structured("health-profile", "weight-consent-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicationReminderNotificationTaken  ->
            Structured("health-profile", "medication-reminder-notification-taken")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicationReminderNotificationNotTaken  ->
            Structured("health-profile", "medication-reminder-notification-not-taken")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMyContactDetailsViewed  ->
            Structured("health-profile", "my-contact-details-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileBloodPressureViewed  ->
            Structured("health-profile", "blood-pressure-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileHealthProfileInfoViewed  ->
            Structured("health-profile", "health-profile-info-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMyPracticeViewed  ->
            Structured("health-profile", "my-practice-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMyPersonalDetailsViewed  ->
            Structured("health-profile", "my-personal-details-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicationReminderTimeAdded  ->
            Structured("health-profile", "medication-reminder-time-added")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileBloodPressureConsentViewed  ->
            Structured("health-profile", "blood-pressure-consent-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicationRemindersViewed  ->
            Structured("health-profile", "medication-reminders-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileStepsSamsungHealthConnected  ->
            Structured("health-profile", "steps-samsung-health-connected")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileAllergiesConsentViewed  ->
            Structured("health-profile", "allergies-consent-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileWeightUpdated  ->
            Structured("health-profile", "weight-updated")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicationReminderEnabled  ->
            Structured("health-profile", "medication-reminder-enabled")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileAllergyAdded  ->
            Structured("health-profile", "allergy-added")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.firstTimeSeen)

        is HealthProfileMedicationReminderDisabled  ->
            Structured("health-profile", "medication-reminder-disabled")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileNicotineHabitsViewed  ->
            Structured("health-profile", "nicotine-habits-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileAllergyBookMeetingClicked  ->
            Structured("health-profile", "allergy-book-meeting-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicalTimelineRescheduleMeetingClicked  ->
            Structured("health-profile", "medical-timeline-reschedule-meeting-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileBloodPressureUpdated  ->
            Structured("health-profile", "blood-pressure-updated")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicationReminderDatesEdited  ->
            Structured("health-profile", "medication-reminder-dates-edited")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileNicotineHabitEdited  ->
            Structured("health-profile", "nicotine-habit-edited")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicalTimelineMeetingSymptomFormImageViewed  ->
            Structured("health-profile", "medical-timeline-meeting-symptom-form-image-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMedicationReminderFrequencyEdited  ->
            Structured("health-profile", "medication-reminder-frequency-edited")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileStepsAppleHealthConnected  ->
            Structured("health-profile", "steps-apple-health-connected")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileMyChildrenViewed  ->
            Structured("health-profile", "my-children-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is HealthProfileAllergyRemoved  ->
            Structured("health-profile", "allergy-removed")
                .addContexts(SnowplowTrackerContext.get())


        // Settings
        is SettingsContactDetailsUpdated  ->
            Structured("settings", "contact-details-updated")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsNotificationSettingsToggleAutoFollowUp  ->
            Structured("settings", "notification-settings-toggle-auto-follow-up")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.state)

        is SettingsFaqViewed  ->
            Structured("settings", "faq-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsHealthCentreCalled  ->
            Structured("settings", "health-centre-called")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsContactDetailsOpened  ->
            Structured("settings", "contact-details-opened")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsHealthInsuranceViewed  ->
            Structured("settings", "health-insurance-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsNotificationState  ->
            Structured("settings", "notification-state")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.notificationState)

        is SettingsAboutViewed  ->
            Structured("settings", "about-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsEhmConsentsViewed  ->
            Structured("settings", "ehm-consents-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsMarketingSettingsChanged  ->
            Structured("settings", "marketing-settings-changed")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsNotificationSettingsClicked  ->
            Structured("settings", "notification-settings-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsLicensesViewed  ->
            Structured("settings", "licenses-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsUserLogout  ->
            Structured("settings", "user-logout")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsNotificationSettingsViewed  ->
            Structured("settings", "notification-settings-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsEnableHealthProfileData  ->
            Structured("settings", "enable-health-profile-data")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsImprintViewed  ->
            Structured("settings", "imprint-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsLanguageOpened  ->
            Structured("settings", "language-opened")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsLegalViewed  ->
            Structured("settings", "legal-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsPrivacyPolicyViewed  ->
            Structured("settings", "privacy-policy-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsSupportTriageViewed  ->
            Structured("settings", "support-triage-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsSupportViewed  ->
            Structured("settings", "support-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsMyHealthCentreViewed  ->
            Structured("settings", "my-health-centre-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsLanguageUpdated  ->
            Structured("settings", "language-updated")
                .addContexts(SnowplowTrackerContext.get())


        is SettingsDisableHealthProfileData  ->
            Structured("settings", "disable-health-profile-data")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsSettingsViewed  ->
            Structured("settings", "settings-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is SettingsHealthInsuranceUpdated  ->
            Structured("settings", "health-insurance-updated")
                .addContexts(SnowplowTrackerContext.get())


        is SettingsMarketingSettingsOpened  ->
            Structured("settings", "marketing-settings-opened")
                .addContexts(SnowplowTrackerContext.get())


        // Auto follow up events
        is AutoFollowUpPushClicked                              ->
            Structured("auto-follow-up", "push-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is AutoFollowUpActivityCardClicked                      ->
            Structured("auto-follow-up", "activity-card-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is AutoFollowUpNotificationSettingsClicked              ->
            Structured("auto-follow-up", "notification-settings-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is AutoFollowUpFollowUpScreen1Viewed                    ->
            Structured("auto-follow-up", "follow_up_screen_1_viewed")
                .addContexts(SnowplowTrackerContext.get())


        // Symptom checker events
        is SymptomCheckerRecommendationScreenCtaButtonClicked   ->
            Structured("symptom-checker", "recommendation-screen-cta-button-clicked")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.buttonName)
                .property(event.symptomPatientRecommendationScreen)

        is SymptomCheckerCardReadRecommendationCtaButtonClicked ->
            Structured("symptom-checker", "card-read-recommendation-cta-button-clicked")
                .addContexts(SnowplowTrackerContext.get())
                .property(event.symptomPatientRecommendation)

        is SymptomCheckerOnboardingScreenViewed                 ->
            Structured("symptom-checker", "onboarding-screen-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.symptomPatient)

        is SymptomCheckerRecommendationScreenContinuedMonitoringToggled ->
            Structured("symptom-checker", "recommendation-screen-continued-monitoring-toggled")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.state)
                .property(event.patientType)

        is SymptomCheckerRecommendationScreenViewed                      ->
            Structured("symptom-checker", "recommendation-screen-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.symptomPatientRecommendation)

        is SymptomCheckerCardRemindersToggled                            ->
            Structured("symptom-checker", "card-reminders-toggled")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.state)
                .property(event.patientType)

        is SymptomCheckerReminderNotificationClicked                     ->
            Structured("symptom-checker", "reminder-notification-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is SymptomCheckerCardContinuedMonitoringDisabled                 ->
            Structured("symptom-checker", "card-continued-monitoring-disabled")
                .addContexts(SnowplowTrackerContext.get())
                .property(event.symptomPatientRecommendation)

        // Self assessment events
        is SelfAssessmentOnboardingScreenViewed                 ->
            Structured("self-assessment", "onboarding-screen-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.psychologySymptomPatient)
                .property(event.treatmentType)

        is SelfAssessmentRecommendationScreenViewed             ->
            Structured("self-assessment", "recommendation-screen-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.psychologySymptomPatientRecommendation)

        is SelfAssessmentRecommendationScreenCtaButtonClicked   ->
            Structured("self-assessment", "recommendation-screen-cta-button-clicked")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.buttonName)
                .property(event.psychologySymptomPatientRecommendationScreen)

        is SelfAssessmentInTreatmentConfirmationScreenViewed    ->
            Structured("self-assessment", "in-treatment-confirmation-screen-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.psychologySymptomPatient)

        // UK related events
        is UkPracticeSelectorPracticeSelectorCompleted          ->
            Structured("uk-practice-selector", "practice-selector-completed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.ukFunnel)
                .property(event.theViewPracticeWasSelectedFrom)

        is UkPracticeSelectorPracticeSelected                   ->
            Structured("uk-practice-selector", "practice-selected")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.theSourceOfThePractice)

        is UkPracticeSelectorPracticeMapViewed                  ->
            Structured("uk-practice-selector", "practice-map-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.theNumberOfResultsShowingOnTheMap)

        is UkPracticeSelectorCantFindPracticeButtonClicked      ->
            Structured("uk-practice-selector", "cant-find-practice-button-clicked")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.dataEnteredIntoTheSearchField)

        is UkPracticeSelectorTryLiviPrivateClicked              ->
            Structured("uk-practice-selector", "try-livi-private-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is UkPracticeSelectorMapZoomedOut                       ->
            Structured("uk-practice-selector", "map-zoomed-out")
                .addContexts(SnowplowTrackerContext.get())

        is UkPracticeSelectorPracticeSelectorStarted            ->
            Structured("uk-practice-selector", "practice-selector-started")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.ukFunnel)

        is UkPracticeSelectorSupportContacted                   ->
            Structured("uk-practice-selector", "support-contacted")
                .addContexts(SnowplowTrackerContext.get())

        is UkPracticeSelectorMapZoomedIn                        ->
            Structured("uk-practice-selector", "map-zoomed-in")
                .addContexts(SnowplowTrackerContext.get())

        is UkPracticeSelectorNotificationRequested              ->
            Structured("uk-practice-selector", "notification-requested")
                .addContexts(SnowplowTrackerContext.get())

        is UkPracticeSelectorPracticeResultsViewed              ->
            Structured("uk-practice-selector", "practice-results-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.searchPhrase)
                .property(event.listView)
                .value(event.numberOfSearchResults)

        is UkPracticeSelectorPrivateAssigned                    ->
            Structured("uk-practice-selector", "private-assigned")
                .addContexts(SnowplowTrackerContext.get())

        is UkIdentityVerificationRetryVerification              ->
            Structured("uk-identity-verification", "retry-verification")
                .addContexts(SnowplowTrackerContext.get())

        is UkIdentityVerificationPersonalDetailsEntered         ->
            Structured("uk-identity-verification", "personal-details-entered")
                .addContexts(SnowplowTrackerContext.get())

        is UkIdentityVerificationIxsafenInfoViewed               ->
            Structured("uk-identity-verification", "ixsafen-info-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is UkIdentityVerificationVerificationStart              ->
            Structured("uk-identity-verification", "verification-start")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.ukFunnel)

        is UkIdentityVerificationHomeDetailsEntered             ->
            Structured("uk-identity-verification", "home-details-entered")
                .addContexts(SnowplowTrackerContext.get())

        is UkBookingBookPartnerGp                               ->
            Structured("uk-booking", "book-partner-gp")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.daysUntilFirstAvailableTimeslot)
                .property(event.practiceName)

        is UkBookingBookNextAvailable                           ->
            Structured("uk-booking", "book-next-available")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.waitingTimeShown)

        is UkBookingBookLiviGp                                 ->
            Structured("uk-booking", "book-livi-gp")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.daysUntilFirstAvailableTimeslot)


        // French related events
        is FrBookingPrivateModel                                ->
            Structured("fr-booking", "private-model").addContexts(SnowplowTrackerContext.get())

        is FrBookingMedicalCenterModel                          ->
            Structured("fr-booking", "medical-center-model").addContexts(SnowplowTrackerContext.get())

        is FrBookingBookingScreen                               ->
            Structured("fr-booking", "booking-screen").addContexts(SnowplowTrackerContext.get())
                .label(event.copyRef)

        is FrBookingBookingConfirmed                            ->
            Structured("fr-booking", "booking-confirmed").addContexts(SnowplowTrackerContext.get())
                .label(event.doctorType)

        is FrCoreFunnelZipEntered                               ->
            Structured("fr-core-funnel", "zip-entered").addContexts(SnowplowTrackerContext.get())

        is FrCoreFunnelSignupDetailsClick                       ->
            Structured("fr-core-funnel", "signup-details-click").addContexts(SnowplowTrackerContext.get())

        is FrCheckoutPrivateModel                                ->
            Structured("fr-checkout", "private-model").addContexts(SnowplowTrackerContext.get())

        is FrCheckoutMedicalCenterModel                          ->
            Structured("fr-checkout", "medical-center-model").addContexts(SnowplowTrackerContext.get())

        is FrCheckoutPriceDisclaimer                            ->
            Structured("fr-checkout", "price-disclaimer").addContexts(SnowplowTrackerContext.get())

        is ReimbursementAlertNotificationViewed   ->
            Structured("reimbursement-alert", "notification-viewed").addContexts(SnowplowTrackerContext.get())

        is ReimbursementAlertLearnMoreClicked  ->
            Structured("reimbursement-alert", "learn-more-clicked").addContexts(SnowplowTrackerContext.get())

        is ReimbursementAlertSkipClicked      ->
            Structured("reimbursement-alert", "skip-clicked").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtSearchMtViewed -> Structured("fr-find-your-mt",
            "search-mt-viewed").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtConfirmedMtNotFoundViewed -> Structured("fr-find-your-mt",
            "confirmed-mt-not-found-viewed").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtConfirmedMtNotFoundClicked -> Structured("fr-find-your-mt",
            "confirmed-mt-not-found-clicked").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtNotFoundConfirmationClicked -> Structured("fr-find-your-mt",
            "not-found-confirmation-clicked").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtConfirmedMtFoundViewed -> Structured("fr-find-your-mt",
            "confirmed-mt-found-viewed").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtMtAskViewed -> Structured("fr-find-your-mt",
            "mt-ask-viewed").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtHasMtConfirmationClicked -> Structured("fr-find-your-mt",
            "has-mt-confirmation-clicked").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtConfirmedMtFoundClicked -> Structured("fr-find-your-mt",
            "confirmed-mt-found-clicked").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtHasMtRefuteClicked -> Structured("fr-find-your-mt",
            "has-mt-refute-clicked").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtNotFoundRefuteClicked -> Structured("fr-find-your-mt",
            "not-found-refute-clicked").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtMtChangeSettingsViewed -> Structured("fr-find-your-mt",
            "mt-change-settings-viewed").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtChildSearchMtViewed -> Structured("fr-find-your-mt-child",
            "search-mt-viewed").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtChildConfirmedMtNotFoundViewed -> Structured("fr-find-your-mt-child",
            "confirmed-mt-not-found-viewed").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtChildConfirmedMtNotFoundClicked -> Structured("fr-find-your-mt-child",
            "confirmed-mt-not-found-clicked").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtChildNotFoundConfirmationClicked -> Structured("fr-find-your-mt-child",
            "not-found-confirmation-clicked").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtChildHasSameMtRefuteClicked -> Structured("fr-find-your-mt-child",
            "has-same-mt-refute-clicked").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtChildConfirmedMtFoundViewed -> Structured("fr-find-your-mt-child",
            "confirmed-mt-found-viewed").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtChildMtAskViewed -> Structured("fr-find-your-mt-child",
            "mt-ask-viewed").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtChildHasSameMtConfirmationClicked -> Structured("fr-find-your-mt-child",
            "has-same-mt-confirmation-clicked").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtChildHasMtConfirmationClicked -> Structured("fr-find-your-mt-child",
            "has-mt-confirmation-clicked").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtChildConfirmedMtFoundClicked -> Structured("fr-find-your-mt-child",
            "confirmed-mt-found-clicked").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtChildHasMtRefuteClicked -> Structured("fr-find-your-mt-child",
            "has-mt-refute-clicked").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtChildNotFoundRefuteClicked -> Structured("fr-find-your-mt-child",
            "not-found-refute-clicked").addContexts(SnowplowTrackerContext.get())

        is FrFindYourMtChildMtChangeSettingsViewed -> Structured("fr-find-your-mt-child",
            "mt-change-settings-viewed").addContexts(SnowplowTrackerContext.get())

        is FrHelpFindAnMtReminderMtNotFoundDismissed -> Structured("fr-help-find-an-mt",
            "reminder-mt-not-found-dismissed").addContexts(SnowplowTrackerContext.get())

        is FrHelpFindAnMtPromoClicked               -> Structured("fr-help-find-an-mt",
            "promo-clicked").addContexts(SnowplowTrackerContext.get())

        is FrHelpFindAnMtReminderPresented -> Structured("fr-help-find-an-mt",
            "reminder-presented").addContexts(SnowplowTrackerContext.get())

        is FrHelpFindAnMtAlanMapClicked -> Structured("fr-help-find-an-mt",
            "alan-map-clicked").addContexts(SnowplowTrackerContext.get())

        is FrHelpFindAnMtReminderMtFoundConfirmed   -> Structured("fr-help-find-an-mt",
            "reminder-mt-found-confirmed").addContexts(SnowplowTrackerContext.get())


        // SE - PSY treatment program events
        is SePsyTreatmentProgramStep2Viewed ->
            Structured("se-psy-treatment-program", "step-2-viewed").addContexts(SnowplowTrackerContext.get())

        is SePsyTreatmentProgramCardClicked ->
            Structured("se-psy-treatment-program", "card-clicked").addContexts(SnowplowTrackerContext.get())

        is SePsyTreatmentProgramStep1Viewed ->
            Structured("se-psy-treatment-program", "step-1-viewed").addContexts(SnowplowTrackerContext.get())

        is SePsyTreatmentProgramInstructionClicked ->
            Structured("se-psy-treatment-program", "instruction-clicked").addContexts(SnowplowTrackerContext.get())
                .label(event.exerciseName)

        is SePsyTreatmentProgramStep5Viewed ->
            Structured("se-psy-treatment-program", "step-5-viewed").addContexts(SnowplowTrackerContext.get())

        is SePsyTreatmentProgramIntroViewed ->
            Structured("se-psy-treatment-program", "intro-viewed").addContexts(SnowplowTrackerContext.get())

        is SePsyTreatmentProgramStep4Viewed ->
            Structured("se-psy-treatment-program", "step-4-viewed").addContexts(SnowplowTrackerContext.get())

        is SePsyTreatmentProgramCardProgramClicked ->
            Structured("se-psy-treatment-program", "card-program-clicked").addContexts(SnowplowTrackerContext.get())

        is SePsyTreatmentProgramPdfDownloaded ->
            Structured("se-psy-treatment-program", "pdf-downloaded").addContexts(SnowplowTrackerContext.get())
                .label(event.exerciseName)

        is SePsyTreatmentProgramStep3Viewed ->
            Structured("se-psy-treatment-program", "step-3-viewed").addContexts(SnowplowTrackerContext.get())

        is SePsyTreatmentProgramLearntMoreClicked ->
            Structured("se-psy-treatment-program", "learnt-more-clicked").addContexts(SnowplowTrackerContext.get())
                .label(event.moduleName)

        is SeListingFormViewed  -> Structured("se-listing", "form-viewed").addContexts(SnowplowTrackerContext.get())
            .label(event.listingFlowId)

        is SeListingSignViewed -> Structured("se-listing", "sign-viewed").addContexts(SnowplowTrackerContext.get())
            .label(event.listingFlowId)

        is SeListingDoneViewed -> Structured("se-listing", "done-viewed").addContexts(SnowplowTrackerContext.get())
            .label(event.listingFlowId)

        is SeListingRegisterClicked -> Structured("se-listing", "register-clicked").addContexts(SnowplowTrackerContext.get())

        is SeListingSignClicked -> Structured("se-listing", "sign-clicked").addContexts(SnowplowTrackerContext.get())

        is SeListingIntroViewed -> Structured("se-listing", "intro-viewed").addContexts(SnowplowTrackerContext.get())
            .label(event.listingFlowId)

        is SeListingMoreInfoViewed -> Structured("se-listing", "more-info-viewed").addContexts(SnowplowTrackerContext.get())
            .label(event.listingFlowId)

        is SeListingMoreInfoClicked -> Structured("se-listing", "more-info-clicked").addContexts(SnowplowTrackerContext.get())

        is SeListingDismissClicked -> Structured("se-listing", "dismiss-clicked").addContexts(SnowplowTrackerContext.get())

        is SeListingPromocardClicked -> Structured("se-listing", "promocard-clicked").addContexts(SnowplowTrackerContext.get())

        is SeHomescreenSymptomBoxClicked -> Structured("se-homescreen", "symptom-box-clicked").addContexts(SnowplowTrackerContext.get())
            .label(event.symptomId)

        is SeHomescreenBookAppointmentClicked -> Structured("se-homescreen", "book-appointment-clicked").addContexts(SnowplowTrackerContext.get())

        is SeHomescreenBookAnotherAppointmentClicked -> Structured("se-homescreen", "book-another-appointment-clicked").addContexts(SnowplowTrackerContext.get())

        is SeHomescreenSymptomDetailBookAppointmentClicked -> Structured("se-homescreen", "symptom-detail-book-appointment-clicked").addContexts(SnowplowTrackerContext.get())
            .label(event.symptomId)

        is SnowplowExampleCategoryMyRestrictedEvent ->
            Structured("snowplow-example-category", "my-restricted-event").addContexts(SnowplowTrackerContext.get())

        is SnowplowExampleCategoryBasicEvent ->
            Structured("snowplow-example-category", "basic-event").addContexts(SnowplowTrackerContext.get())

        is SnowplowExampleCategoryMyEventWithRestrictedContent ->
            Structured("snowplow-example-category", "my-event-with-restricted-content").addContexts(SnowplowTrackerContext.get())
                .label(event.symptomId)

        is SnowplowExampleCategoryMyEvent ->
            Structured("snowplow-example-category", "my-event").addContexts(SnowplowTrackerContext.get())
                .label(event.searchString)
                .property(event.userIsCool)
                .value(event.userAge)


        is FrHomescreenHomeScreen   ->
            Structured("fr-homescreen", "home-screen").addContexts(SnowplowTrackerContext.get())
                .label(event.copyRef)

        is FrLoginscreenHomeScreen   ->
            Structured("fr-loginscreen", "home-screen").addContexts(SnowplowTrackerContext.get())
                .label(event.hasWaitingTime)

        is RecoveryRequestRecoveryCompleted    ->
            Structured("recovery-request", "recovery-completed").addContexts(SnowplowTrackerContext.get())

        is RecoveryRequestSupportContacted    ->
            Structured("recovery-request", "support-contacted")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.recoveryStatus)

        is RecoveryRequestRecoveryStarted       ->
            Structured("recovery-request", "recovery-started").addContexts(SnowplowTrackerContext.get())

        is RecoveryRequestRecoveryStatusViewed     ->
            Structured("recovery-request", "recovery-status-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.requestStatus)

        is Im1GpLinkageAlertAccepted  ->
            Structured("im1-gp-linkage", "alert-accepted")
                .addContexts(SnowplowTrackerContext.get())

        is Im1GpLinkagePressedConnect  ->
            Structured("im1-gp-linkage", "pressed-connect")
                .addContexts(SnowplowTrackerContext.get())

        is Im1GpLinkageClickedMedicalRecord  ->
            Structured("im1-gp-linkage", "clicked-medical-record")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.origin)

        is Im1GpLinkageClickedAppointments  ->
            Structured("im1-gp-linkage", "clicked-appointments")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.origin)

        is Im1GpLinkageFailedToConnect  ->
            Structured("im1-gp-linkage", "failed-to-connect")
                .addContexts(SnowplowTrackerContext.get())

        is Im1GpLinkageClickedPrescriptions  ->
            Structured("im1-gp-linkage", "clicked-prescriptions")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.origin)

        is Im1GpLinkageHasNhsPasscodes  ->
            Structured("im1-gp-linkage", "has-nhs-passcodes")
                .addContexts(SnowplowTrackerContext.get())

        is Im1GpLinkageSucceededWithConnect  ->
            Structured("im1-gp-linkage", "succeeded-with-connect")
                .addContexts(SnowplowTrackerContext.get())

        is Im1GpLinkageStartedConnectionFlow  ->
            Structured("im1-gp-linkage", "started-connection-flow")
                .addContexts(SnowplowTrackerContext.get())

        // SE - Pollen track
        is SePollenWidgetAddAllergyClicked    ->
            Structured("se-pollen-widget", "add-allergy-clicked")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.hasHealthProfileConsent)

        is SePollenWidgetRenewPrescriptionClicked      ->
            Structured("se-pollen-widget", "renew-prescription-clicked")
                .addContexts(SnowplowTrackerContext.get())

        is SePollenWidgetChangeLocation      ->
            Structured("se-pollen-widget", "change-location")
                .addContexts(SnowplowTrackerContext.get())

        is PushCampaignNotificationClicked       ->
            Structured("push-campaign", "notification-clicked")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.campaignLabel)

        is WebMvpSignupViewed         ->
            Structured("web-mvp", "signup-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is WebMvpSymptomFormStarted ->
            Structured("web-mvp", "symptom-form-started")
                .addContexts(SnowplowTrackerContext.get())

        is WebMvpErRecommendationViewed   ->
            Structured("web-mvp", "er-recommendation-viewed")
                .addContexts(SnowplowTrackerContext.get())

        is WebMvpSummaryViewed    ->
            Structured("web-mvp", "summary-viewed")
                .addContexts(SnowplowTrackerContext.get())

        // COVID-19 related
        is Covid19Covid19ScreenViewed   ->
            Structured("covid-19", "covid-19-screen-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.covid19ScreenName)

        is Covid19Covid19ScreenCtaClicked ->
            Structured("covid-19", "covid-19-screen-cta-clicked")
                .addContexts(SnowplowTrackerContext.get())

        // Async messaging
        is AsyncMessagingAttachmentUploadStarted -> {
            // Here label() and property() come before addContexts(), unlike most branches above.
            // The result is still a Structured, because the library's builder setters return
            // Structured and addContexts is declared to return Structured too. As a result, the
            // block's last expression is a valid value for the when. The category is spelled with
            // an underscore, async_messaging, and is sent exactly as written. The attachment type
            // fills the label and conversationId fills the property.
            Structured("async_messaging", "attachment-upload-started")
                .label(event.attachmentType)
                .property(event.conversationId)
                .addContexts(SnowplowTrackerContext.get())
        }
        is AsyncMessagingAttachmentUploadCompleted -> {
            // Uses the same slot layout as the started and deleted branches: attachment type in
            // the label, conversationId in the property, and no value() call. Keeping the three
            // aligned means the events for one conversation share the same property content. If
            // one branch moves a field to another slot, the three no longer line up. Editing them
            // together keeps the async_messaging category and this slot order consistent across
            // the upload events.
            Structured("async_messaging", "attachment-upload-completed")
                .label(event.attachmentType)
                .property(event.conversationId)
                .addContexts(SnowplowTrackerContext.get())
        }
        is AsyncMessagingAttachmentUploadDeleted -> {
            // Completes the set of three async_messaging upload events with the same category,
            // slot order and call order as the two branches above. The chain again ends with
            // addContexts(), whose declared Structured return type makes the braced block a valid
            // branch value. Only the action string, attachment-upload-deleted, separates this
            // event from the started and completed ones.
            Structured("async_messaging", "attachment-upload-deleted")
                .label(event.attachmentType)
                .property(event.conversationId)
                .addContexts(SnowplowTrackerContext.get())
        }

        // Notifications
        is NotificationsPermissionRequestDialogViewed -> {
            // Shares the notifications-permission-request category with the two branches below,
            // and each of the three puts event.deviceId in the property slot. Here the label
            // carries triggerSource. The other two carry ctaClicked and result in the same slot,
            // so the label's meaning depends on which action was sent. None of the three calls
            // value(), so nothing from the event reaches that slot.
            Structured("notifications-permission-request", "dialog-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.triggerSource)
                .property(event.deviceId)
        }
        is NotificationsPermissionRequestDialogCtaClicked -> {
            // Records which call to action was pressed in the permission dialog. ctaClicked goes
            // in the label and deviceId stays in the property, following the same layout as the
            // dialog-viewed branch above. This lets the viewed, clicked and completed events for a
            // device be lined up by the property content.
            Structured("notifications-permission-request", "dialog-cta-clicked")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.ctaClicked)
                .property(event.deviceId)
        }
        is NotificationsPermissionRequestRequestCompleted -> {
            // Reports the outcome of the permission request. event.result fills the label and
            // deviceId again fills the property, so all three notifications-permission-request
            // actions share one property layout. addContexts() runs first in this chain, and the
            // Structured it returns is what label() and property() are then called on.
            Structured("notifications-permission-request", "request-completed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.result)
                .property(event.deviceId)
        }

        // Inbox events
        is InboxViewed ->
            Structured("inbox", "viewed")
                .addContexts(SnowplowTrackerContext.get())

        is InboxMessageViewed ->
            Structured("inbox", "message-viewed")
                .addContexts(SnowplowTrackerContext.get())
                .label(event.subject)
                .property(event.id)

        is BackendGenerated -> {
            Structured(event.category, event.eventName)
                .addContexts(SnowplowTrackerContext.get())
                .label(event.label)
                .property(event.property ?: "")
                .value(event.value?.toDouble() ?: 0.0)
        }
    }

    // contexts() is declared to return AbstractEvent, so narrow it back to Structured
    private fun Structured.addContexts(contexts: List<SelfDescribingJson>): Structured {
        // The chained label(), property() and value() calls in value() are methods of Structured,
        // not of AbstractEvent. Those chains could not continue on the AbstractEvent that
        // contexts() is declared to return. The list from SnowplowTrackerContext.get() is passed
        // through as received. This helper adds no contexts of its own and does not filter the
        // list.
        val event: AbstractEvent = this.contexts(contexts)
        // Relies on contexts() returning the same object it was called on, which here is always a
        // Structured. If contexts() returned a different event object, this cast would throw
        // ClassCastException the first time value() ran. That failure would happen at run time
        // rather than at compile time, since the compiler cannot check the cast.
        return event as Structured
    }
}
