/*
 * Renders a list of medicines in a RecyclerView, one text row per item, and forwards taps on a
 * row's text to a listener. The adapter holds the list, the search key and the listener, and
 * passes all three to each view holder on bind. The holder keeps the bound medicine, so a later
 * click reports the item that recycled row currently shows.
 */
package se.caldevio.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.caldevio.android.R;
import se.caldevio.android.kotlin.dynamicbranding.ColorReference;
import se.caldevio.android.model.Medicine;

public class MedicineListAdapter extends RecyclerView.Adapter<MedicineListAdapter.MedicineRowViewHolder> {
    /**
     * Stored by reference from the constructor, so changes made by the owner appear only once the
     * adapter is notified.
     */
    private ArrayList<Medicine> medicines;
    private MedicineClickListener medicineClickListener;
    /**
     * Fixed at construction and passed unchanged to every row's display text, along with the two
     * text colors.
     */
    private String searchKey;

    public MedicineListAdapter(String searchKey, ArrayList<Medicine> medicines, MedicineClickListener listener) {
        this.searchKey = searchKey;
        this.medicines = medicines;
        this.medicineClickListener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MedicineRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.medicine_row, parent, false);
        return new MedicineRowViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MedicineRowViewHolder holder, int position) {
        holder.bindToMedicine(searchKey, medicines.get(position), medicineClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of failing.
        return medicines != null ? medicines.size() : 0;
    }

    public  interface MedicineClickListener {
        void onMedicineClicked(Medicine medicine);
    }

    static class MedicineRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView textView;
        /**
         * This field and the listener below are null until the first bind, so a click before then
         * is ignored by the null check in onClick.
         */
        private Medicine medicine;
        private MedicineClickListener medicineClickListener;

        public MedicineRowViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.medicine_description);
            // Only the text view reacts to taps, not the whole row.
            textView.setOnClickListener(this);
        }

        public void bindToMedicine(String searchKey, Medicine medicine, MedicineClickListener listener) {
            this.medicine = medicine;
            this.medicineClickListener = listener;

            // Colors are read from ColorReference at bind time, so a color change reaches rows as
            // they are rebound.
            textView.setText(medicine.getDisplayText(
                    searchKey,
                    ColorReference.Companion.getText(),
                    ColorReference.Companion.getTextSoft()));
        }

        @Override
        public void onClick(View view) {
            if (medicineClickListener != null) {
                medicineClickListener.onMedicineClicked(medicine);
            }
        }
    }
}
