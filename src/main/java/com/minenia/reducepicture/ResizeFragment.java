/*
 * Shows one image bucket as a staggered thumbnail grid with a single-item menu bar and a
 * multi-select bar holding a count spinner and resize, share and delete buttons. Page, bucket id
 * and name come from the newInstance arguments, while mode (0 single, 1 multi) and order (0 to 3)
 * survive recreation through the saved state. onCreateView wires views and listeners,
 * onActivityCreated builds the spinner adapter and ThumbnailAdapter and starts loader 200, and
 * reloadWithModeAndOrder applies new values and restarts it. The adapter reports checked counts
 * through onCountChanged, which relabels the spinner and enables the buttons. The listener classes
 * receive the fragment and use its package-visible fields.
 */
package com.minenia.reducepicture;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.kuaisuyasuotupiangongju.hgf.R;
import com.o1soft.lib.base.DebugLog;
import com.o1soft.lib.base.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResizeFragment extends Fragment implements CheckCountListener {

	/**
	 * One instance serves both initLoader and restartLoader for loader 200.
	 */
	private LoaderManager.LoaderCallbacks loaderCallbacks = new ResizeLoaderCallbacks(this);

	/**
	 * Set in onAttach; the activity must implement ResizeCallback or the cast throws.
	 */
	ReduceApp app;
	ResizeCallback host;

	/**
	 * Created in onActivityCreated, so it is still null while onCreateView runs.
	 */
	ThumbnailAdapter adapter;

	Spinner selectionSpinner;

	/**
	 * Package-visible so GridLongClickListener can click it; its tag is 1 while the clear button's
	 * is 0, and both use multiListener.
	 */
	ImageButton multiButton;


	private LinearLayout singleMenuBar, multiMenuBar;
	private Button resizeButton;
	private ImageButton shareButton, deleteButton;

	private StaggeredGridView gridView;

	private String bucketId;
	private String bucketName;
	/**
	 * 0 for single, 1 for multi, kept in range by applyModeAndOrder.
	 */
	private int mode;
	/**
	 * Sort choice 0 to 3, passed to the loader in its args.
	 */
	private int order;
	/**
	 * Page 0 shows the resize button; any other page shows share and delete.
	 */
	private int page;

	private ArrayAdapter spinnerAdapter;

	private View.OnClickListener upDirListener = new BackClickListener(this);
	private View.OnClickListener multiListener = new ModeClickListener(this);
	private View.OnClickListener resizeListener = new ResizeClickListener(this);
	private View.OnClickListener deleteListener = new DeleteClickListener(this);
	private View.OnClickListener shareListener = new ShareClickListener(this);
	private AdapterView.OnItemSelectedListener orderSpinnerListener = new OrderSpinnerListener(this);
	private AdapterView.OnItemSelectedListener selectionSpinnerListener = new SelectionSpinnerListener(this);

	public static ResizeFragment newInstance(int page, String bucketID, String name) {
		Bundle args = new Bundle();
		args.putInt("PAGE", page);
		args.putString("BUCKET_ID", bucketID);
		args.putString("BUCKET_NAME", name);
		ResizeFragment fragment = new ResizeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		host = (ResizeCallback) activity;
		app = (ReduceApp) activity.getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		page = args.getInt("PAGE", 0);
		bucketId = args.getString("BUCKET_ID", null);
		bucketName = args.getString("BUCKET_NAME", null);
		// Saved MODE and ORDER apply only on recreation; a first start begins in mode 0 with order
		// 0.
		if (savedInstanceState == null) {
			order = 0;
			mode = 0;
		} else {
			order = savedInstanceState.getInt("ORDER", 0);
			mode = savedInstanceState.getInt("MODE", 0);
		}

		// With menuKeyPatched, multi mode is never restored, and onCreateView also hides its
		// button.
		if (app.menuKeyPatched) {
			mode = 0;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_thumbnail, container, false);

		gridView = (StaggeredGridView) v.findViewById(R.id.grid_view);

		gridView.setOnItemClickListener(new GridItemClickListener(this));
		gridView.setOnLongClickListener(new GridLongClickListener(this));

		singleMenuBar = (LinearLayout) v.findViewById(R.id.loMenuBarSingle);

		multiButton = (ImageButton) v.findViewById(R.id.ibtMulti);
		TextView directoryNameView = (TextView) v.findViewById(R.id.txDirName);
		ImageButton upDirButton = (ImageButton) v.findViewById(R.id.ibtUpDir);
		Spinner orderSpinner = (Spinner) v.findViewById(R.id.spnOrder);

		directoryNameView.setText(bucketName);
		orderSpinner.setSelection(order);
		orderSpinner.setOnItemSelectedListener(orderSpinnerListener);

		upDirButton.setOnClickListener(upDirListener);

		multiButton.setTag(1);
		multiButton.setOnClickListener(multiListener);

		multiMenuBar = (LinearLayout) v.findViewById(R.id.loMenuBarMulti);

		selectionSpinner = (Spinner) v.findViewById(R.id.spnSelection);

		resizeButton = (Button) v.findViewById(R.id.btnResize);
		shareButton = (ImageButton) v.findViewById(R.id.ibtShare);
		deleteButton = (ImageButton) v.findViewById(R.id.ibtDelete);
		ImageButton clearMultiButton = (ImageButton) v.findViewById(R.id.ibtClearMulti);

		// All three stay disabled until onCountChanged reports a count above zero.
		resizeButton.setEnabled(false);
		shareButton.setEnabled(false);
		deleteButton.setEnabled(false);

		resizeButton.setOnClickListener(resizeListener);
		deleteButton.setOnClickListener(deleteListener);
		shareButton.setOnClickListener(shareListener);

		selectionSpinner.setOnItemSelectedListener(selectionSpinnerListener);

		clearMultiButton.setTag(0);
		clearMultiButton.setOnClickListener(multiListener);

		// Must run after both menu bars are looked up, since it sets their visibility.
		applyModeAndOrder(mode, order);

		if (app.menuKeyPatched) {
			multiButton.setEnabled(false);
			multiButton.setVisibility(View.INVISIBLE);
		}
		if (page == 0) {
			resizeButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		} else {
			resizeButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 画面解像度取得
		Point size = ImageUtils.getDisplaySize(getActivity());
		// セレクションスピナーの項目設定
		List selectionList = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.selection_list)));
		// スピナー アダプターの設定
		spinnerAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, selectionList);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selectionSpinner.setAdapter(spinnerAdapter);
		// GridView アダプター
		adapter = new ThumbnailAdapter(getActivity(), null, 0, size);
		// The fragment is the adapter's count listener, so each checkbox change reaches
		// onCountChanged.
		adapter.setSelectionListener(this);
		// setMode also empties the adapter's checked ids.
		adapter.setMode(mode);
		gridView.setAdapter(adapter);
		// 画像一覧取得
		Bundle args = new Bundle();
		args.putString("BUCKET_ID", bucketId);
		args.putInt("ORDER", order);
		// initLoader reuses an existing loader 200 and ignores these args; a new order goes
		// through restartLoader in reloadWithModeAndOrder.
		getLoaderManager().initLoader(200, args, loaderCallbacks);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("MODE", mode);
		outState.putInt("ORDER", order);

	}

	/**
	 * Only grid children currently on screen change; each setChecked goes through the adapter's
	 * onCheckedChanged, which updates checkedIds and the count. Each child's tag must be a
	 * ThumbnailHolder.
	 */
	void setAllChecked(boolean checked) {
		// 表示されているCheckBoxのチェック状態を変更する
		int num = gridView.getChildCount();
		View view;
		for (int cnt = 0; cnt < num; cnt++) {
			view = gridView.getChildAt(cnt);
			((ThumbnailHolder) view.getTag()).checkBox.setChecked(checked);
		}
	}

	/**
	 * A negative value leaves that setting unchanged; any mode other than 1 becomes 0, and an
	 * order outside 0 to 3 becomes 0. E.g. (5, -1) shows the single bar, sets mode 0 and keeps the
	 * order.
	 */
	final void applyModeAndOrder(int mode, int order) {
		if (mode >= 0) {
			singleMenuBar.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
			multiMenuBar.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
			switch (mode) {
			case 0:
			default:
				singleMenuBar.setVisibility(View.VISIBLE);
				multiMenuBar.setVisibility(View.GONE);
				mode = 0;
				break;
			case 1:
				singleMenuBar.setVisibility(View.GONE);
				multiMenuBar.setVisibility(View.VISIBLE);
				break;
			}
			this.mode = mode;
		}
		if (order >= 0) {
			switch (order) {
			case 0:
			case 1:
			case 2:
			case 3:
				break;
			default:
				order = 0;
				break;
			}
			this.order = order;
		}
	}

	/**
	 * The loader bundle uses the cleaned fields, not the raw arguments; since setMode runs every
	 * time, even reloadWithModeAndOrder(-1, 2) drops all checks.
	 */
	public void reloadWithModeAndOrder(int mode, int order) {
		applyModeAndOrder(mode, order);
		Bundle args = new Bundle();
		args.putString("BUCKET_ID", bucketId);
		args.putInt("ORDER", this.order);

		adapter.setMode(this.mode);

		getLoaderManager().restartLoader(200, args, loaderCallbacks);
	}

	/**
	 * Item 0 of the selection spinner holds the count label: the new label goes in at 0 and the
	 * old one, now at 1, is removed, so the list length stays the same. spinnerAdapter must exist,
	 * so this must not run before onActivityCreated. E.g. count 3 enables the buttons, and 0
	 * disables them.
	 */
	@Override
	public void onCountChanged(int count) {
		DebugLog.log(this.getClass().getSimpleName(), "onCheckedChanged:" + count);

		spinnerAdapter.insert(getString(R.string.selection_count, count), 0);
		spinnerAdapter.remove(spinnerAdapter.getItem(1));
		boolean hasChecked = (count > 0);

		resizeButton.setEnabled(hasChecked);
		shareButton.setEnabled(hasChecked);
		deleteButton.setEnabled(hasChecked);
	}

}
