/*
 * Binds a list of EstiGetSet estimates to RecyclerView rows. onCreateViewHolder inflates a row and
 * caches its three views in MyViewHolder, so binding skips the view lookups. onBindViewHolder
 * fills those views from the estimate at that position and loads the image asynchronously with
 * Picasso.
 */
package com.gartaza.mbjexpresscustomer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The horizontal list of fare estimates: one row per category with its image, name and price.
 */
public class EstiAdapter extends RecyclerView.Adapter<EstiAdapter.MyViewHolder> {
    /**
     * The caller's list is held by reference, so later changes to it show only after the adapter
     * is notified.
     */
    private final ArrayList<EstiGetSet> estimates;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name, price;

        public MyViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.estiimage);
            name = (TextView) itemView.findViewById(R.id.estiname);
            price = (TextView) itemView.findViewById(R.id.estiprice);
        }
    }

    public EstiAdapter(ArrayList<EstiGetSet> estimates) {
        this.estimates = estimates;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params apply.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.esti_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        EstiGetSet estimate = estimates.get(position);
        holder.name.setText(estimate.getName());
        holder.price.setText("Rs " + estimate.getPricerange());
        // Picasso loads from the image string and cancels any earlier load into the same recycled
        // ImageView, so a reused row doesn't show an old picture.
        Picasso.with(holder.itemView.getContext()).load(estimate.getImage()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return estimates.size();
    }
}
