/*
 * Shows a bank picker dialog that cannot be cancelled: a ListView of QuickSignBankModel entries
 * with a search box that filters as the user types. Each text change toggles the clear icon and
 * calls showSearchResult. That method builds a new QuickBankAdapter over either the full list or a
 * fresh list of name matches, swaps it into the ListView, and shows a no-data layout when nothing
 * matches. The constructor's list is kept by reference and read again on every search. Only the
 * cancel button closes the dialog.
 */
package com.rentato.qianbaofinance.widget.indicator;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.adpter.QuickBankAdapter;
import com.rentato.qianbaofinance.model.QuickSignBankModel;

import java.util.ArrayList;
import java.util.List;

public class DialogBranchBank {

    private ListView listview;
    private Activity activity;
    private EditText searchEdit;
    private Dialog myDialog;
    private Button cancel;
    private QuickBankAdapter adapter;
    private RelativeLayout noDataLayout;
    /**
     * Full list from the constructor; this class only reads it, for the initial adapter and for
     * each filter pass.
     */
    private List<QuickSignBankModel> list;
    private List<QuickSignBankModel> searchResultList;
    private ImageView imageClear;

    public DialogBranchBank(Activity activity, List<QuickSignBankModel> list) {
        this.activity = activity;
        this.list = list;
    }

    public void dismissDialog(){
        // Acts on the dialog created by the latest showDialog call.
        myDialog.dismiss();
    }

    public void showDialog(){
        View dialog = LayoutInflater.from(activity).inflate(
                R.layout.dialog_branch_bank, null);
        noDataLayout = (RelativeLayout) dialog.findViewById(R.id.layout_nodata);
        imageClear = (ImageView) dialog.findViewById(R.id.image_clear);
        // Setting empty text fires onTextChanged with "", which hides this icon and restores the
        // full list through showSearchResult.
        imageClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            searchEdit.setText("");
            }
        });
        searchEdit = (EditText) dialog.findViewById(R.id.edit_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, typing "a" shows the clear icon, and deleting back to "" hides it
                // again.
                if (s.toString().length() > 0) {
                    imageClear.setVisibility(View.VISIBLE);
                } else {
                    imageClear.setVisibility(View.GONE);
                }
                showSearchResult(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listview = (ListView) dialog.findViewById(R.id.listview);
        adapter=new QuickBankAdapter(activity,list);

        listview.setAdapter(adapter);

        cancel=(Button)dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog = new Dialog(activity, R.style.dialog);
        myDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        myDialog.setCancelable(false);
        myDialog.setContentView(dialog);
        myDialog.show();

    }

    public void showSearchResult(String query) {
        // On an empty query the full list comes back. The no-data layout is hidden only if that
        // list has entries; otherwise its visibility is left as it was.
        if (query.length() == 0) {
            adapter=new QuickBankAdapter(activity,list);
            if(list.size()>0)
                noDataLayout.setVisibility(View.GONE);
        } else {
            searchResultList=new ArrayList<>();
            // Case-sensitive substring match on the bank name that keeps list order. For example,
            // query "ank" matches "Bank A", but query "bank" does not.
            for(int i=0;i<list.size();i++)
            {
                if(list.get(i).getBankName().contains(query))
                    searchResultList.add(list.get(i));
            }
            adapter=new QuickBankAdapter(activity,searchResultList);
            if(searchResultList.size()==0)
            {
                noDataLayout.setVisibility(View.VISIBLE);
            }
            else
                noDataLayout.setVisibility(View.GONE);
        }
        // Setting the newly built adapter is what changes the visible rows, and
        // notifyDataSetChanged then asks the view to refresh them.
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }
}
