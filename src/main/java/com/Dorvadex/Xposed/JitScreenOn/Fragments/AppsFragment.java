package com.Dorvadex.Xposed.JitScreenOn.Fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.Dorvadex.Shared.Listeners.ClickListener;
import com.Dorvadex.Shared.Log.ClassLogger;
import com.Dorvadex.Shared.SparseBooleanArrayParcelable;
import com.Dorvadex.Shared.UITask;
import com.Dorvadex.Shared.Utils.SDKUtils;
import com.Dorvadex.Shared.Utils.Utils;
import com.Dorvadex.Xposed.JitScreenOn.Adapters.AppsAdapter;
import com.Dorvadex.Xposed.JitScreenOn.DividerItemDecoration;
import com.Dorvadex.Xposed.JitScreenOn.R;

import java.util.ArrayList;

/**
 * Lists installed apps for selection, restores its state across recreation, and returns the chosen
 * apps to the calling activity.
 */
public class AppsFragment extends Fragment implements ClickListener
{
	private ArrayList<ApplicationInfo> _items;
	private ArrayList<String> _packageNames;
	private static final String STATE_APPS_INFO_LIST = "STATE_APPS_INFO_LIST";
	private static final String STATE_SELECTED_ARRAY = "SparseBooleanArray";
	public static final String EXTRA_PACKAGE_NAMES_LIST = "EXTRA_PACKAGE_NAMES_LIST";
	public static final String EXTRA_APPS_INFO_LIST = "EXTRA_APPS_INFO_LIST";

	private AppsAdapter _adapter;
	private Toolbar _toolbar;
	private Button _okButton;
	private ClassLogger _logger = new ClassLogger(AppsFragment.class, "UI");
	private LinearLayout _loadingLayout;
	private AppCompatActivity _activity;
	private RecyclerView _recyclerView;

	private String _searchTerm;
	private String _stateSearchTerm;
	private MenuItem _searchMenuItem;
	private SearchView _searchView;

	private SparseBooleanArrayParcelable _sparseBooleanArray;

	private OnFragmentInteractionListener mListener;

	private String mParam1;
	private String mParam2;



	public AppsFragment()
	{
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param packageNames Selected packages.
	 * @return A new instance of fragment AppsFragment.
	 */
	public static AppsFragment newInstance(ArrayList<String> packageNames)
	{
		AppsFragment fragment = new AppsFragment();
		Bundle args = new Bundle();
		args.putStringArrayList(EXTRA_PACKAGE_NAMES_LIST, packageNames);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// The initial selection comes from the hosting activity's intent extras, not from the
		// fragment arguments set in newInstance.
		if (getActivity().getIntent() != null)
			_packageNames = getActivity().getIntent().getStringArrayListExtra(EXTRA_PACKAGE_NAMES_LIST);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_apps, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		_activity = (AppCompatActivity)getActivity();

		_toolbar = (Toolbar)getView().findViewById(R.id.app_bar);
		_activity.setSupportActionBar(_toolbar);
		_activity.getSupportActionBar().setHomeButtonEnabled(true);
		_activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		_activity.setSupportActionBar(_toolbar);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.primary_dark));
		}

		_loadingLayout = (LinearLayout)getView().findViewById(R.id.loadingLayout);
		_adapter = new AppsAdapter(this);

		// On recreation the loaded apps list and selection are taken from the saved state instead
		// of loading every installed app again; a list that was still loading is loaded anew.
		if (savedInstanceState != null && savedInstanceState.getParcelableArrayList(STATE_APPS_INFO_LIST) != null)
		{
			// Restore previously selected packages.
			_packageNames = savedInstanceState.getStringArrayList(STATE_SELECTED_ARRAY);
			_items = savedInstanceState.getParcelableArrayList(STATE_APPS_INFO_LIST);
			_adapter.updateAdapter(_items, _packageNames);
			_searchTerm = savedInstanceState.getString(SearchManager.QUERY);
			// Kept apart from _searchTerm so the menu can restore the query once it is built,
			// after the view.
			_stateSearchTerm = _searchTerm;
		}
		else
		{
			initAppsList();
		}

		_recyclerView = (RecyclerView)getView().findViewById(R.id.recycler_view);

		_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		_recyclerView.setAdapter(_adapter);
		_recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));

		_okButton = (Button)getView().findViewById(R.id.okButton);
		// Returns the selected apps' ApplicationInfo list to the caller with RESULT_OK and closes
		// the activity.
		_okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ArrayList<ApplicationInfo> selectedApps = _adapter.getSelectedApps();

				Intent returnIntent = new Intent();
				returnIntent.putParcelableArrayListExtra(EXTRA_APPS_INFO_LIST, selectedApps);

				getActivity().setResult(Activity.RESULT_OK, returnIntent);
				getActivity().finish();
			}
		});

		Button cancelButton = (Button)getView().findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent returnIntent = new Intent();
				getActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
				getActivity().finish();
			}
		});
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_apps_fragment, menu);

		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);

		_searchMenuItem = menu.findItem(R.id.menu_search);
		_searchView = (SearchView)MenuItemCompat.getActionView(_searchMenuItem);
		_searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		_searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String queryText)
			{
				// Return false if SearchView should perform the default action of showing any
				// suggestions if available, return true if action was handled by listener.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText)
			{
				//This method is called everytime the value of search box is changed.
				//newText parameter contains the updated value of the search box.

				_searchTerm = newText;
				return _adapter.onQueryTextChange(newText);
			}
		});

		// Re-expands the search view and restores the saved query without submitting it, so the
		// adapter filters the list again.
		if (_stateSearchTerm != null)
		{
			// expandActionView only exists from ICS onward.
			if (SDKUtils.hasICS())
				_searchMenuItem.expandActionView();

			_searchView.setQuery(_stateSearchTerm, false);
		}

		// Runs here too, since the menu may be built after the view and the button state needs to
		// match the current selection.
		refreshOKAvailability();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.menu_search:
				getActivity().onSearchRequested();

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Save selected packages, loaded apps and the search term.
		outState.putStringArrayList(STATE_SELECTED_ARRAY, _packageNames);
		// The full loaded apps list is saved so recreation can skip the slow reload.
		outState.putParcelableArrayList(STATE_APPS_INFO_LIST, _items);

		// An empty query is not saved, so on recreation the search view stays collapsed.
		if (!TextUtils.isEmpty(_searchTerm))
		{
			outState.putString(SearchManager.QUERY, _searchTerm);
		}
	}


	/**
	 * Enables or disables OK based on the current selection; safe to call before the view or
	 * adapter exist.
	 */
	private void refreshOKAvailability()
	{
		if (_okButton != null && _adapter != null)
		{
			//the OK button is enabled also when no items are checked
			_okButton.setEnabled(_adapter.getSelectedItems().size() >= 0);
		}
	}


	/**
	 * Loads every installed app off the UI thread, showing a loading view until the list is ready.
	 */
	private void initAppsList()
	{
		// Read before the lock so auto-rotation can be restored once loading finishes.
		final boolean sysAutoRotate = Utils.isScreenRotationOn(_activity);
		// Lock the current orientation while the apps are loading
		_activity.setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		_loadingLayout.setVisibility(LinearLayout.VISIBLE);

		new UITask()
		{
			@Override
			protected void doBackgroundTask()
			{
				//the background task should NOT contain UI elements
				_items = Utils.getAllApps(_activity);
			}

			@Override
			protected void doPostExecuteTask()
			{
				_loadingLayout.setVisibility(LinearLayout.GONE);

				_adapter.updateAdapter(_items, _packageNames);
				refreshOKAvailability();

				// Rotation is only released when the system setting allowed it; otherwise the
				// locked orientation is kept.
				if (sysAutoRotate)
					_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}.execute();
	}


	public void onButtonPressed(Uri uri)
	{
		if (mListener != null)
		{
			mListener.onFragmentInteraction(uri);
		}
	}


	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}



	@Override
	public void onDetach()
	{
		super.onDetach();
		mListener = null;
	}


	@Override
	public void onClick(View view, int position)
	{
		// Each item click can change the selection, so the OK state is refreshed.
		refreshOKAvailability();
	}


	@Override
	public void onClick(View view, int position, View childView)
	{

	}


	@Override
	public void onLongClick(View view, int position)
	{

	}


	@Override
	public void onLongClick(View view, int position, View childView)
	{

	}


	/**
	 * Callback for passing interactions in this fragment on to a listener.
	 */
	public interface OnFragmentInteractionListener
	{
		public void onFragmentInteraction(Uri uri);
	}

}
