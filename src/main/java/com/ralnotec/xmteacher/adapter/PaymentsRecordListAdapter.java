/*
 * Shows payment records in a list. Callers fill the adapter's own list through clear and add, and
 * each row copies one record's fields into text views. Neither clear nor add notifies observers,
 * so callers must do that after changing the items for the list to redraw.
 */
package com.ralnotec.xmteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;

import java.util.ArrayList;
import java.util.List;

public class PaymentsRecordListAdapter extends BaseAdapter {


    private Context context;
    private List<PaymentsRecord> mItems = new ArrayList<PaymentsRecord>();

    public PaymentsRecordListAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        mItems.clear();
    }

    public void add(PaymentsRecord data) {
        mItems.add(data);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentsRecord paymentsRecord = mItems.get(position);
        // Inflates only when no row is given for reuse. The child views are looked up again on
        // every call, since no holder is kept.
        if (convertView == null) {
            convertView= LayoutInflater.from(context).inflate(R.layout.payments_record_list_item, null);
        }

        TextView rnameTextView = (TextView)convertView.findViewById(R.id.rnameTextView);
        TextView rmoneyTextView = (TextView)convertView.findViewById(R.id.rmoneyTextView);
        TextView createDateTextView = (TextView)convertView.findViewById(R.id.createDateTextView);
        TextView recordTypeTextView = (TextView)convertView.findViewById(R.id.recordTypeTextView);
        TextView detailTextView = (TextView)convertView.findViewById(R.id.detailTextView);

        rnameTextView.setText(paymentsRecord.rname);
        // Prefixes the yuan sign by string concatenation, so a null rmoney shows as "￥null".
        rmoneyTextView.setText("￥"+paymentsRecord.rmoney);
        createDateTextView.setText(paymentsRecord.createDate);
        detailTextView.setText(paymentsRecord.detail);
        // Shows whatever setRecordType stored, or null if it never received a known code.
        recordTypeTextView.setText(paymentsRecord.recordType);

        return convertView;

    }

}
