/*
 * Shows a list of wallet entries, one row each inflated from ownerwallet_layout, with the entry's
 * date and either its debit or its credit amount prefixed by "Rs. ". The holder constructor and
 * onBindViewHolder both assign the adapter-level date, credit and debit fields. Those fields
 * therefore point at the views of whichever holder was created or bound most recently, so each
 * bind looks the views up again before writing to them.
 */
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
	/**
	 * Holds the reference passed to the constructor; getItemCount and onBindViewHolder read it
	 * directly, so row count and content follow that list.
	 */
	private List<WalDetailsGetSet> walletList;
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
	
	public OwnerWalletHistoryAdapter(List<WalDetailsGetSet> walletList) 
	{
		this.walletList = walletList;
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
		WalDetailsGetSet entry = walletList.get(position);
		Log.d("hbnfhcg", entry.getCredit()+", "+entry.getDebit());
		date.setText(entry.getCreatedat());
		Log.d("jeddcksd", entry.getCredit());
		
		// A credit of "0" or "null" (any case) marks a debit row, which shows the debit view and
		// hides the credit view; the next branch does the reverse. If neither value matches, no
		// branch runs and the row keeps the text and visibility it had from an earlier bind.
		if(entry.getCredit().equalsIgnoreCase("0") || entry.getCredit().equalsIgnoreCase("null"))
		{
			debit.setVisibility(View.VISIBLE);
			debit.setText("Rs. "+entry.getDebit());
			credit.setVisibility(View.GONE);
		}else if(entry.getDebit().equalsIgnoreCase("0") || entry.getDebit().equalsIgnoreCase("null"))
		{
			credit.setVisibility(View.VISIBLE);
			credit.setText("Rs. "+entry.getCredit());
			debit.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public int getItemCount() 
	{
		return walletList.size();
	}
}
