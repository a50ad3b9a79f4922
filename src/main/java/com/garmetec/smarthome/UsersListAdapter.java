/*
 * Binds a list of UsersItem names into users_item rows of a RecyclerView and passes each row tap,
 * with its holder and current position, to the listener given at construction; remove() deletes
 * from that same list and animates the row out.
 */
package com.garmetec.smarthome;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class UsersListAdapter extends RecyclerView.Adapter<UsersListAdapter.UsersViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(UsersViewHolder item, int position);
    }

    /**
     * Kept by reference, so the caller's list and remove() change the same entries.
     */
    private final List<UsersItem> users;
    private final OnItemClickListener listener;

    public UsersListAdapter(List<UsersItem> users, OnItemClickListener listener) {
        this.users = users;
        this.listener = listener;
    }

    @Override
    public UsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_item, parent, false);
        return new UsersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UsersViewHolder holder, int position) {
        holder.name.setText(users.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public void remove(int position) {
        users.remove(position);
        // Called after the list change so the RecyclerView sees the smaller count; an out-of-range
        // position throws in List.remove first.
        notifyItemRemoved(position);
    }

    public class UsersViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        UsersViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at tap time, so it follows removals made since binding; it can be
                    // NO_POSITION (-1) while an update is pending.
                    listener.onItemClick(UsersViewHolder.this, getAdapterPosition());
                }
            });
        }
    }
}
