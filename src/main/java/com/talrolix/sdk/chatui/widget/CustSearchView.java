/*
 * Search box in the action bar of the history search; a submitted text goes to goSearch, closing
 * the box to close.
 */
package com.talrolix.sdk.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

public class CustSearchView extends SearchView {
    private ICustSearchView iCustSearchView;

    public CustSearchView(Context context) {
        this(context, null);
    }

    public CustSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The field is always expanded instead of starting as a search icon.
        setIconifiedByDefault(false);
        setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // With no listener set, a submit is consumed and ignored.
                if (iCustSearchView != null) {
                    iCustSearchView.goSearch(query);
                }
                // Returning true tells SearchView the submit is handled, so it does not run its
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to SearchView's default handling.
                return false;
            }
        });
        setOnCloseListener(new OnCloseListener() {
            @Override
            public boolean onClose() {
                if (iCustSearchView != null) {
                    iCustSearchView.close();
                }
                // Returning true overrides SearchView's default close, so the box is neither
                // cleared nor collapsed; the listener decides what happens.
                return true;
            }
        });
    }

    public void setiCustSearchView(ICustSearchView iCustSearchView) {
        this.iCustSearchView = iCustSearchView;
    }

    public interface ICustSearchView {
        void goSearch(String s);

        void close();
    }
}
