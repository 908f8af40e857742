/*
 * Shows a grid of image folders loaded by BucketCursorLoader and reports the tapped folder to the
 * hosting activity. newInstance stores ROOT and REDUCE_DIR as arguments. onCreateView uses ROOT to
 * pick the message, and onActivityCreated passes the same bundle to loader 100, whose callbacks
 * fill the adapter.
 */
package com.minenia.reducepicture;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.kuaisuyasuotupiangongju.hgf.R;

public class BucketFragment extends Fragment {

	private GridView gridView;

	BucketSelectionListener listener;

	BucketAdapter adapter;

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new BucketLoaderCallbacks(this);

	public static BucketFragment newInstance(boolean root, String reduceDir) {
        Bundle args = new Bundle();
        args.putBoolean("ROOT", root);
        args.putString("REDUCE_DIR", reduceDir);

        BucketFragment fragment = new BucketFragment();
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement BucketSelectionListener, or this cast throws
		// ClassCastException.
		listener = (BucketSelectionListener) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

        final Bundle args = getArguments();

		View view = inflater.inflate(R.layout.fragment_bucket, container, false);

        gridView = (GridView) view.findViewById(R.id.grdNormalBuket);
        gridView.setOnItemClickListener(new BucketItemClickListener(this));

        TextView txtMsg = (TextView) view.findViewById(R.id.txtMsg);

        txtMsg.setText((args.getBoolean("ROOT")) ? R.string.folder_original_msg : R.string.folder_reduce_msg);

        return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter starts with no cursor and is filled when the loader finishes. gridView is
		// set in onCreateView, which runs before this method.
		adapter = new BucketAdapter(getActivity(), null, 0);
		gridView.setAdapter(adapter);
		getLoaderManager().initLoader(100, getArguments(), loaderCallbacks);
	}

}
