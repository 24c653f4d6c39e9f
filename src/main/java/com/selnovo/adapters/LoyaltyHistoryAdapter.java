/*
 * Shows a loyalty-points history as one RecyclerView list that mixes section headers and task
 * rows, both held in a single list of TaskParent. getItemViewType picks the row kind from the
 * runtime class of each element. onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder casts the element back to fill it. The list and context come only from
 * updateData, which has to run before the adapter is asked for its count or views, since both read
 * those fields directly.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnovo.R;
import com.selnovo.models.db.TaskParent;
import com.selnovo.models.db.TaskSection;
import com.selnovo.models.db.Tasks;
import com.selnovo.ui.HCTextView;

import java.util.List;

public class LoyaltyHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    List<TaskParent> taskParents;
    Context context;
    /**
     * Stores the list and context as given and does not notify observers, so the caller decides
     * when the RecyclerView redraws.
     */
    public void updateData(List<TaskParent> taskParents,Context context){
        this.taskParents=taskParents;
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder taskHolder;

        // Type 1 is a TaskSection header and gets the group layout; type 2 and the type 0 that any
        // other class produces both get the child layout and ViewHolder.
        switch (viewType)
        {
            case 1:
                View sectionView= LayoutInflater.from(context).inflate(R.layout.loyalty_point_group_item,parent,false);
                taskHolder=new SectionViewHolder(sectionView);
                break;
            case 2:
                View taskView= LayoutInflater.from(context).inflate(R.layout.loyalty_point_child_item,parent,false);
                taskHolder=new ViewHolder(taskView);
                break;
            default:
                View defaultView= LayoutInflater.from(context).inflate(R.layout.loyalty_point_child_item,parent,false);
                taskHolder=new ViewHolder(defaultView);

        }
        return taskHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Re-derives the type from the element so each cast below matches the holder created for
        // that type; a type-0 row is left unbound.
        int viewType=getItemViewType(position);
        if(viewType==1)
        {
            SectionViewHolder sectionViewHolder=(SectionViewHolder)holder;
            sectionViewHolder.tvHeader.setText(((TaskSection)taskParents.get(position)).getHeader());
        }
        if(viewType==2)
        {
            ViewHolder taskViewHolder=(ViewHolder)holder;
            taskViewHolder.tvPoints.setText(((Tasks)taskParents.get(position)).getPoints()+" "+context.getString(R.string.points));
            taskViewHolder.tvTaskTitle.setText(((Tasks)taskParents.get(position)).getType()+"");
            taskViewHolder.tvTaskDescription.setText(((Tasks)taskParents.get(position)).getDescription()+"");
            // A checked task shows the done drawable and every other task resets to the
            // placeholder, so a recycled holder does not keep the previous row's image.
            if((((Tasks)taskParents.get(position)).isChecked()))
                {
                    taskViewHolder.ivtask.setImageResource(R.drawable.task_done);
                }
            else
            {
                taskViewHolder.ivtask.setImageResource(R.drawable.user_placeholder_bg);
            }
        }

    }

    @Override
    public int getItemCount() {
        return taskParents.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type=0;
        // A TaskSection gives 1, a Tasks element then overrides to 2, and anything else stays 0;
        // for example, a Tasks element fails the first test, gets 0, and the second line turns
        // that into 2.
        type=taskParents.get(position) instanceof TaskSection?1:0;
        type=taskParents.get(position) instanceof Tasks?2:type;
        return type;
    }

    public class ViewHolder extends RecyclerView.ViewHolder    {

        private ImageView ivtask;
        private HCTextView tvTaskTitle;
        private HCTextView tvTaskDescription;
        private HCTextView tvPoints;
        public ViewHolder(View itemView) {
            super(itemView);
            ivtask=(ImageView)itemView.findViewById(R.id.ivtask);
            tvTaskTitle=(HCTextView)itemView.findViewById(R.id.tvTaskTitle);
            tvTaskDescription=(HCTextView)itemView.findViewById(R.id.tvTaskDescription);
            tvPoints=(HCTextView)itemView.findViewById(R.id.tvPoints);
        }
    }
    public class SectionViewHolder extends RecyclerView.ViewHolder  {


        private HCTextView tvHeader;

        public SectionViewHolder(View itemView) {
            super(itemView);
            tvHeader=(HCTextView)itemView.findViewById(R.id.tvHeader);
        }
    }
}
