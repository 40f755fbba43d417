/*
 * Lets the user search medicines by typing, then returns the chosen one to the calling activity as
 * a result. Each text change stores the key and asks SearchMedicineManager to search. Results come
 * back as SearchedMedicinesEvent on the EventBus, which the activity listens to only while
 * resumed. Events for any key other than the current one are dropped, and the event's state picks
 * which of four views shows: spinner, empty hint, no-product text or result list. Picking a
 * medicine that is not blacklisted clears the manager cache and finishes with RESULT_OK, carrying
 * the medicine under "medicine", which getResult reads back.
 */
package se.caldevio.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import se.caldevio.android.adapters.MedicineListAdapter;
import se.caldevio.android.events.SearchedMedicinesEvent;
import se.caldevio.android.events.StateEvent;
import se.caldevio.android.kotlin.dynamicbranding.ColorReference;
import se.caldevio.android.kotlin.util.KeyboardUtil;
import se.caldevio.android.managers.SearchMedicineManager;
import se.caldevio.android.model.Medicine;
import se.caldevio.android.utils.AlertUtil;
import se.caldevio.android.utils.EventBus;
import se.caldevio.android.utils.Language;
import se.caldevio.android.utils.SimpleTextWatcher;

public class SearchMedicineActivity extends HeartBeatActivity implements MedicineListAdapter.MedicineClickListener {
  private static final String KEY_SEARCH = "search_key";
  private static final String KEY_PLACEHOLDER = "placeholder";
  public static final int SEARCH_TEXT = 18;

  private RecyclerView.LayoutManager medicineListLayoutManager;
  private RecyclerView medicineListRecyclerView;

  private TextView noProductFoundView;
  private ProgressBar loadingView;
  private TextView emptyView;

  private TextView searchField;

  /**
   * The latest typed key; it starts from the intent extra, filters stale result events and is put
   * back into the field on resume.
   */
  private String searchKey;

  public static Intent createIntent(Context context, String searchKey, String placeholder) {
    Intent intent = new Intent(context, SearchMedicineActivity.class);
    intent.putExtra(KEY_SEARCH, searchKey);
    intent.putExtra(KEY_PLACEHOLDER, placeholder);
    return intent;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getExtras must not be empty, so callers should build the intent with createIntent; a missing
    // or null search key becomes "".
    searchKey = getIntent().getExtras().getString(KEY_SEARCH, "");

    setContentView(R.layout.search_medicine_layout);

    medicineListLayoutManager = new LinearLayoutManager(this);
    medicineListRecyclerView = findViewById(R.id.medicine_list_recycler_view);
    medicineListRecyclerView.setLayoutManager(medicineListLayoutManager);

    noProductFoundView = findViewById(R.id.no_product_found_view);
    noProductFoundView.setText(Language.getString("no_product_found_title"));
    noProductFoundView.setTypeface(getAppFont().getRegular());

    loadingView = findViewById(R.id.medicine_loading);
    loadingView.setProgressTintList(ColorStateList.valueOf(ColorReference.Companion.getPrimary()));

    emptyView = findViewById(R.id.empty_view);

    searchField = findViewById(R.id.search_key);
    searchField.setHint(Language.getString("search_medicine"));
    searchField.setTypeface(getAppFont().getRegular());

    // Fires on every edit, including the setText in onResume, so the restored key is searched
    // again.
    searchField.addTextChangedListener(new SimpleTextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
        searchKey = s.toString();
        SearchMedicineManager.get().searchForMedicine(s.toString());
      }
    });

    // The editor action only hides the keyboard and consumes the event; the search has already run
    // on each text change.
    searchField.setOnEditorActionListener((textView, actionId, event) -> {
      KeyboardUtil.INSTANCE.hideKeyboard(SearchMedicineActivity.this);
      return true;
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registering before setText lets events from the search that setText starts reach this
    // activity.
    EventBus.getInstance().register(this);
    searchField.setText(searchKey);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Results that arrive while paused are missed; onResume's setText runs the search again.
    EventBus.getInstance().unregister(this);
  }

  @Subscribe
  public void onFoundMedicinesEvent(SearchedMedicinesEvent event) {
    // Drops results for older keys: after typing "ab" then "abc", a late event for "ab" is
    // ignored. searchKey is never null here.
    if (!searchKey.equals(event.getSearchKey())) return;

    // Each state is checked on its own; ERROR or any other state leaves the views as they are.
    if (event.getState() == StateEvent.State.LOADING) {
      showLoading();
    }

    if (event.getState() == StateEvent.State.IDLE) {
      showEmpty();
    }

    if (event.getState() == StateEvent.State.SUCCESS) {
      if (event.foundMedicines()) {
        MedicineListAdapter adapter = new MedicineListAdapter(searchKey, event.getMedicines(), this);
        // Passing true recycles the old adapter's views instead of reusing them with the new data.
        medicineListRecyclerView.swapAdapter(adapter, true);
        showSearchResults();
      } else {
        showNoSearchResults();
      }
    }
  }

  private void showSearchResults() {
    loadingView.setVisibility(View.GONE);
    medicineListRecyclerView.setVisibility(View.VISIBLE);
    emptyView.setVisibility(View.GONE);
    noProductFoundView.setVisibility(View.GONE);
  }

  @Override
  protected void showLoading() {
    medicineListRecyclerView.setVisibility(View.GONE);
    noProductFoundView.setVisibility(View.GONE);
    emptyView.setVisibility(View.GONE);
    loadingView.setVisibility(View.VISIBLE);
  }

  private void showNoSearchResults() {
    emptyView.setVisibility(View.GONE);
    noProductFoundView.setVisibility(View.VISIBLE);
    loadingView.setVisibility(View.GONE);
    medicineListRecyclerView.setVisibility(View.GONE);
  }

  private void showEmpty() {
    emptyView.setVisibility(View.VISIBLE);
    noProductFoundView.setVisibility(View.GONE);
    loadingView.setVisibility(View.GONE);
    medicineListRecyclerView.setVisibility(View.GONE);
  }

  @Override
  public void onMedicineClicked(Medicine medicine) {
    // A blacklisted medicine only shows its alert; the activity stays open so another one can be
    // chosen.
    if (medicine.isBlacklisted()) {
      AlertUtil.displayAlert(this, medicine.getBlacklistMessageTitle(), medicine.getBlacklistMessage());
    } else {
      SearchMedicineManager.get().clearCache();
      Intent intent = new Intent();
      intent.putExtra("medicine", medicine);
      setResult(RESULT_OK, intent);
      finish();
    }
  }

  public static Medicine getResult(Intent data) {
    // A null result intent, for example after a cancel, gives null.
    if (data == null)
      return null;

    return data.getParcelableExtra("medicine");
  }
}
