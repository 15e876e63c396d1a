package com.gartaza.mbjexpresscustomer;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class OwnerWalletHistoryAdapter extends RecyclerView.Adapter<OwnerWalletHistoryAdapter.MyViewHolder> 
{
	public TextView vehiclename, vehiclegredg, date, credit, debit;
	private List<WalDetailsGetSet> accepetedJobLists;
	public class MyViewHolder extends RecyclerView.ViewHolder 
	{
		public TextView genre, year, title;
		
		public MyViewHolder(View view) 
		{
			super(view);
			date = (TextView)itemView.findViewById(R.id.dt);
			credit = (TextView)itemView.findViewById(R.id.credit);
			debit = (TextView)itemView.findViewById(R.id.debit);
		}
	}
	
	public OwnerWalletHistoryAdapter(List<WalDetailsGetSet> moviesList) 
	{
		this.accepetedJobLists = moviesList;
	}
	
	@Override
	public OwnerWalletHistoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
	{
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.ownerwallet_layout, parent, false);
		
		return new OwnerWalletHistoryAdapter.MyViewHolder(itemView);
	}
	
	@Override
	public void onBindViewHolder(OwnerWalletHistoryAdapter.MyViewHolder holder, int position) 
	{
		// Point the shared fields at the views of the holder being bound
		date = (TextView)holder.itemView.findViewById(R.id.dt);
		credit = (TextView)holder.itemView.findViewById(R.id.credit);
		debit = (TextView)holder.itemView.findViewById(R.id.debit);
		WalDetailsGetSet movie = accepetedJobLists.get(position);
		Log.d("hbnfhcg", movie.getCredit()+", "+movie.getDebit());
		date.setText(movie.getCreatedat());
		Log.d("jeddcksd", movie.getCredit());
		
		if(movie.getCredit().equalsIgnoreCase("0") || movie.getCredit().equalsIgnoreCase("null"))
		{
			debit.setVisibility(View.VISIBLE);
			debit.setText("Rs. "+movie.getDebit());
			credit.setVisibility(View.GONE);
		}else if(movie.getDebit().equalsIgnoreCase("0") || movie.getDebit().equalsIgnoreCase("null"))
		{
			credit.setVisibility(View.VISIBLE);
			credit.setText("Rs. "+movie.getCredit());
			debit.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public int getItemCount() 
	{
		return accepetedJobLists.size();
	}
}
