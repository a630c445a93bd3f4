/*
 * Lists special-practice categories, one text row per item. Tapping a row opens the daily practice
 * answer screen for that category. setItems replaces the list without notifying observers, so the
 * caller must refresh for a new list to appear.
 */
package com.rallevel.knowledge.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.knowledge.R;
import com.rallevel.knowledge.feature.practiceevday.DailyPracticeAnswerAct;
import com.rallevel.knowledge.feature.practiceevday.type.SpecialPracticeItem;

import java.util.List;

public class SpecialPracticeItemAdapter extends RecyclerView.Adapter<SpecialPracticeItemAdapter.PracticeViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<SpecialPracticeItem> items;

    public SpecialPracticeItemAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setItems(List<SpecialPracticeItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public PracticeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.special_practice_item, viewGroup, false);
        return new PracticeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PracticeViewHolder viewHolder, int i) {
        SpecialPracticeItem item = this.items.get(i);
        viewHolder.contentText.setText(item.getContent());
        // The click target is the whole row layout, and the item is captured at bind time.
        viewHolder.itemLayout.setOnClickListener((view -> openPractice(item, view)));
    }

    private void openPractice(SpecialPracticeItem item, View view) {
        Intent intent = new Intent(context, DailyPracticeAnswerAct.class);
        // The exercise type is the fixed string "1", and the tapped category's id goes under
        // special_cate_id.
        intent.putExtra("exercise_type", "1");
        intent.putExtra("special_cate_id", item.getId());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // Before setItems is called, the count is 0 rather than failing.
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Looks up the row's text and layout views once, when the holder is created.
     */
    static class PracticeViewHolder extends RecyclerView.ViewHolder {

        private TextView contentText;
        private LinearLayout itemLayout;

        PracticeViewHolder(View v) {
            super(v);
            contentText = v.findViewById(R.id.special_practice_item_content);
            itemLayout = v.findViewById(R.id.item_layout);
        }
    }

}
