/*
 * Shows the answer options for one practice question and records the user's choice. In mode 0
 * (single choice) the choice is a single remembered position. In mode 1 (multiple choice) each
 * option bean carries its own select flag. Each click changes that state and redraws every row,
 * and binding then turns the state into backgrounds. After setShowResult(true), clicks are ignored
 * and rows are colored by whether each option was chosen and whether it is correct. Call
 * setSelectMode before the first bind so the multiple-choice map exists.
 */
package com.rallevel.knowledge.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.knowledge.R;
import com.rallevel.knowledge.feature.practiceevday.type.ExerciseOptionBean;

import java.util.HashMap;
import java.util.List;

public class ExerciseOptionItemAdapter extends RecyclerView.Adapter<ExerciseOptionItemAdapter.OptionViewHolder> {

  private Context context;
  private LayoutInflater inflater;
  private List<ExerciseOptionBean> options;
  /**
   * -1 means no option is chosen yet in single-choice mode. Since positions start at 0, no row
   * matches it.
   */
  private int selectedPosition = -1;
  private int selectMode; // 0为单选，1为多选
  private HashMap<Integer, Boolean> selectedStates; // 用于多选记录是否选中，key为选项id，value:true为选中，false为反选
  // （只有selectMode是多选时才new，因为单选只需要记录当前是第几个选项）
  private ExerciseOptionBean selectedOption;
  /**
   * Starts at -1 and moves by one on each multiple-choice toggle. Selecting two options leaves it
   * at 1, and deselecting one of them brings it back to 0.
   */
  private int selectedCount = -1;
  private boolean showResult = false;

  /**
   * Mode 1 creates a new, empty map on every call, which drops any recorded states. Other modes
   * leave the map as it was, so it stays null unless mode 1 was set before.
   */
  public void setSelectMode(int selectMode) {
    this.selectMode = selectMode;
    if (this.selectMode == 1) {
      this.selectedStates = new HashMap<>();
    }
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  public HashMap<Integer, Boolean> getSelectedStates() {
    return selectedStates;
  }

  public ExerciseOptionBean getSelectedOption() {
    return selectedOption;
  }

  public void setShowResult(boolean showResult) {
    this.showResult = showResult;
  }

  public int getSelectedCount() {
    return selectedCount;
  }

  public ExerciseOptionItemAdapter(Context context) {
    this.context = context;
    this.inflater = LayoutInflater.from(this.context);
  }

  /**
   * Nothing is redrawn here, so the caller has to refresh the adapter after replacing the options.
   */
  public void setOptions(List<ExerciseOptionBean> askOptions) {
    this.options = askOptions;
  }

  @NonNull
  @Override
  public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.answer_option_item, parent, false);
    return new OptionViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
    holder.getItemId();
    ExerciseOptionBean optionItem = options.get(position);
    // The letter and the click handler both use the position as it stands at bind time. They stay
    // correct because every click triggers a full rebind.
    int pos = holder.getAdapterPosition();
    holder.idView.setText(getOptionLetter(pos));
    holder.optionText.setText(optionItem.getName());
    holder.itemLayout.setOnClickListener((View view) -> {
      onOptionClick(pos, optionItem, view);
    });
    // In single-choice mode the select flag on each bean is rewritten on every bind from
    // selectedPosition. selectedOption is set only when the chosen row is actually bound.
    if (this.selectMode == 0) {
      if (this.selectedPosition == pos) {
        this.selectedOption = optionItem;
        optionItem.setSelect(true);
        holder.itemLayout.setBackgroundResource(R.drawable.answer_selected_item_bg_shape);
      } else {
        optionItem.setSelect(false);
        holder.itemLayout.setBackgroundResource(R.drawable.combined_training_bg_shape);
      }
      // There are four result cases. A chosen correct option (getIsCorrent 1) gets the correct
      // background and icon. A chosen wrong one (0) gets the error background and icon. An
      // unchosen correct option gets the correct background with no icon. Anything else gets the
      // neutral background.
      if (this.showResult) {
        if (optionItem.isSelect() && optionItem.getIsCorrent() == 1) {
          holder.resultIcon.setImageResource(R.drawable.answer_correct_img);
          holder.resultIcon.setVisibility(View.VISIBLE);
          holder.itemLayout.setBackgroundResource(R.drawable.answer_correct_item_bg_shape);
        } else if (optionItem.isSelect() && optionItem.getIsCorrent() == 0) {
          holder.resultIcon.setImageResource(R.drawable.answer_wrong_img);
          holder.itemLayout.setBackgroundResource(R.drawable.answer_error_item_bg_shape);
          holder.resultIcon.setVisibility(View.VISIBLE);
        } else if (!optionItem.isSelect() && optionItem.getIsCorrent() == 1) {
          holder.itemLayout.setBackgroundResource(R.drawable.answer_correct_item_bg_shape);
          holder.resultIcon.setVisibility(View.GONE);
        } else {
          holder.itemLayout.setBackgroundResource(R.drawable.combined_training_bg_shape);
          holder.resultIcon.setVisibility(View.GONE);
        }
      }
    } else {
      // In multiple-choice mode the bean's own flag is the source of truth. The map copies it by
      // option id, but only for rows that have been bound.
      if (optionItem.isSelect()) {
        holder.itemLayout.setBackgroundResource(R.drawable.answer_selected_item_bg_shape);
        if (this.selectedStates != null)
          this.selectedStates.put(optionItem.getId(), true);
      } else {
        holder.itemLayout.setBackgroundResource(R.drawable.combined_training_bg_shape);
        if (this.selectedStates != null)
          this.selectedStates.put(optionItem.getId(), false);
      }
      // This is the same four-way result coloring as single choice, applied to the flags the user
      // toggled.
      if (this.showResult) {
        if (optionItem.isSelect() && optionItem.getIsCorrent() == 1) {
          holder.resultIcon.setImageResource(R.drawable.answer_correct_img);
          holder.resultIcon.setVisibility(View.VISIBLE);
          holder.itemLayout.setBackgroundResource(R.drawable.answer_correct_item_bg_shape);
        } else if (optionItem.isSelect() && optionItem.getIsCorrent() == 0) {
          holder.resultIcon.setImageResource(R.drawable.answer_wrong_img);
          holder.itemLayout.setBackgroundResource(R.drawable.answer_error_item_bg_shape);
          holder.resultIcon.setVisibility(View.VISIBLE);
        } else if (!optionItem.isSelect() && optionItem.getIsCorrent() == 1) {
          holder.itemLayout.setBackgroundResource(R.drawable.answer_correct_item_bg_shape);
          holder.resultIcon.setVisibility(View.GONE);
        } else {
          holder.itemLayout.setBackgroundResource(R.drawable.combined_training_bg_shape);
          holder.resultIcon.setVisibility(View.GONE);
        }
      }
    }
  }

  private void onOptionClick(int pos, ExerciseOptionBean optionItem, View v) {
    // Once results are showing, taps are ignored, so the marked answers cannot change after
    // grading.
    if (this.showResult)
      return;
    if (this.selectMode == 0) {
      this.selectedPosition = pos;
    } else {
      if (!optionItem.isSelect()) {
        optionItem.setSelect(true);
        this.selectedCount++;
      } else {
        this.selectedCount--;
        optionItem.setSelect(false);
      }
    }
    // A full refresh is needed because in single choice the previously selected row must lose its
    // highlight as well.
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return options == null ? 0 : options.size();
  }

  /**
   * Maps positions 0 to 8 to the letters A to I; for example, 2 gives "C". Any other position
   * gives an empty string, so a tenth option shows no letter.
   */
  public String getOptionLetter(int optionNumber) {
    String option = "";
    switch (optionNumber) {
      case 0:
        option = "A";
        break;
      case 1:
        option = "B";
        break;
      case 2:
        option = "C";
        break;
      case 3:
        option = "D";
        break;
      case 4:
        option = "E";
        break;
      case 5:
        option = "F";
        break;
      case 6:
        option = "G";
        break;
      case 7:
        option = "H";
        break;
      case 8:
        option = "I";
        break;
    }
    return option;
  }

  static class OptionViewHolder extends RecyclerView.ViewHolder {

    private TextView optionText;
    private RelativeLayout itemLayout;
    private ImageView resultIcon;
    private TextView idView;

    OptionViewHolder(View itemView) {
      super(itemView);
      optionText = itemView.findViewById(R.id.option_text);
      itemLayout = itemView.findViewById(R.id.item_layout);
      resultIcon = itemView.findViewById(R.id.answer_result);
      idView = itemView.findViewById(R.id.option_id);
    }
  }

}
