/*
 * Binds a list of JobGetSet ride records to RecyclerView rows inflated from the job layout, one
 * row per list element. The adapter keeps the caller's list reference, so rows show whatever the
 * owner adds to or clears from that list once the adapter is notified.
 */
package com.gartaza.mbjexpresscustomer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class RideHistoryAdapter extends RecyclerView.Adapter<RideHistoryAdapter.MyViewHolder>{

	private Context context;
	/**
	 * Looks up the row's text views once per inflated view, so binding only has to set text and
	 * visibility.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView dname,name,distance,price,from,to;
		public ImageView comp,rej;


		public MyViewHolder(View itemView) {
			super(itemView);
			dname = (TextView) itemView.findViewById(R.id.dname);
			name = (TextView) itemView.findViewById(R.id.name);
			distance = (TextView) itemView.findViewById(R.id.distance);
			price = (TextView) itemView.findViewById(R.id.price);
			from = (TextView) itemView.findViewById(R.id.from);
			to = (TextView) itemView.findViewById(R.id.to);
		}
	}


	private LayoutInflater inflater;
	private List<JobGetSet> accepetedJobLists;

	/**
	 * Stores the given list itself rather than a copy; getItemCount and onBindViewHolder read it
	 * on every call.
	 */
	public RideHistoryAdapter(List<JobGetSet> accepetedJobLists) {
		this.accepetedJobLists = accepetedJobLists;
	}

	@Override
	public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		final View itemView = inflater.from(parent.getContext()).inflate(
				R.layout.job, parent, false);

		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {

		final JobGetSet accepteJob = accepetedJobLists.get(position);
		Log.d("Accepte", accepteJob.getDatetime());

		// A driver name equal to "null" in any case, which org.json returns as text for a JSON
		// null, hides the driver line.
		if(accepteJob.getDrivername().equalsIgnoreCase("null")){
			holder.dname.setVisibility(View.GONE);
		}
		else {
			// Recycled views may have been hidden for a ride without a driver
			holder.dname.setVisibility(View.VISIBLE);
			holder.dname.setText("Driver name : "+accepteJob.getDrivername());
		}

		holder.name.setText("Date : "+accepteJob.getDatetime());
		holder.distance.setText("Distance : "+accepteJob.getDistance()+"Km");
		holder.price.setText("Rs "+accepteJob.getCost());
		holder.from.setText(accepteJob.getPickaddress());
		holder.to.setText(accepteJob.getDropaddress());


	}

	@Override
	public int getItemCount() {
		return accepetedJobLists.size();
	}



}
