/*
 * Sets up a navigation drawer for the hosting activity and keeps fragments told whether it is
 * open. On content setup it reads the menu fragment class, arguments and tag from the intent,
 * wires an ActionBarDrawerToggle to the DrawerLayout whose id came in INTENT_DRAWER_ID, and loads
 * the menu fragment into MenuView. The toggle records open or closed in isOpen and invalidates the
 * options menu on each change. That makes onCreateOptionsMenu run again and pass the state to each
 * registered, still-reachable, visible fragment. onPostCreate and onConfigurationChanged keep the
 * toggle indicator in step once the toggle exists.
 */
package com.lorretor.android.drawerlayout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.lorretor.android.activities.ActivityModule;
import com.lorretor.android.activities.WrappingUtils;
import com.lorretor.android.util.ClassUtil;
import com.lorretor.android.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class DrawerLayoutModule extends ActivityModule {

	View mMenu;
	View mContent;
	private ActionBarDrawerToggle mToggle;
	private String mMenuFragTag;
	private boolean isOpen = false;
	/**
	 * Weak references let fragments be collected; cleared entries are skipped but never pruned
	 * from the list.
	 */
	private LinkedList<WeakReference<ActionBarListener>> mCurrentFragments = new LinkedList<WeakReference<ActionBarListener>>();
	/**
	 * Stays 0 unless the intent carries INTENT_DRAWER_ID or setDrawerID is called; setLocked looks
	 * the drawer up by this id.
	 */
	int mDrawerId;

	public static final String INTENT_DRAWER_ID = "intent_drawer_id";

	public interface ActionBarListener{
		public void actionBarForFragment(boolean mOpen);
	}

	public DrawerLayoutModule()
	{
		setMainLayout(R.layout.drawer_layout);
	}

	@Override
	public void onCreate(Context inContext, Bundle inSavedInstanceState) {
		super.onCreate(inContext, inSavedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(mToggle!=null)
			mToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void setupContent(Context inContext) {
		Activity _Context = (Activity) getContext();
		mMenu = _Context.findViewById(R.id.MenuView);

		if(mMenu!=null)
		{
			Bundle mMenuArgs = null;
			String mMenuFragClass = null;
			// Extras are read only when a menu fragment class was requested; if reading throws,
			// any value not yet read stays null.
			if(_Context.getIntent().hasExtra("menu_fragment_load"))
				try{
					mMenuFragClass = _Context.getIntent().getStringExtra("menu_fragment_load");
					mMenuArgs = _Context.getIntent().getBundleExtra("menu_fragment_extras");
					mMenuFragTag = _Context.getIntent().getStringExtra("menu_fragment_tag");
				}catch (Throwable e) {
					e.printStackTrace();
				}
			setUpDrawer(_Context);


			// The default tag must be in place before createMenuFrag, which tags the fragment with
			// mMenuFragTag; hasMenuFragment later looks it up by the same tag.
			if(StringUtils.stringNullOrEmpty(mMenuFragTag))
				mMenuFragTag = "MenuFrag";

			if(StringUtils.stringNotNullOrEmpty(mMenuFragClass))
				createMenuFrag(mMenuFragClass,mMenuArgs);
		}

		try{
			// Prefers ContentPane and falls back to ContentView; any error is ignored and leaves
			// mContent null.
			if(_Context.findViewById(R.id.ContentPane)!=null)
				mContent = _Context.findViewById(R.id.ContentPane);
			else
				mContent = _Context.findViewById(R.id.ContentView);
		}catch (Throwable t)
		{

		}

		super.setupContent(inContext);

	}

	/**
	 * Acts only when the intent has INTENT_DRAWER_ID. The view with that id must be a DrawerLayout
	 * and the activity must implement DrawerLayout.DrawerListener, or the casts throw; a missing
	 * view throws IllegalStateException.
	 */
	public void setUpDrawer(Activity inContext) {
		if(inContext.getIntent().hasExtra(INTENT_DRAWER_ID))
		{
			setDrawerID(inContext.getIntent().getIntExtra(INTENT_DRAWER_ID,0));
			ViewGroup mDrawer = (ViewGroup) inContext.findViewById(mDrawerId);
			if(mDrawer!=null){
				createToggle(inContext, (DrawerLayout)mDrawer, (DrawerLayout.DrawerListener)inContext);
			}else{
				throw new IllegalStateException("Drawer Id was passed, however we could not find the drawer layout");
			}
		}
	}

	public void setDrawerID(int inDrawerId)
	{
		mDrawerId = inDrawerId;
	}

	/**
	 * The activity's listener is called first, then isOpen is updated and the options menu
	 * invalidated, so the dispatch that follows sees the new state.
	 */
	public void createToggle(final Activity inActivity,DrawerLayout inDrawer,final DrawerLayout.DrawerListener listener){
		mToggle = new ActionBarDrawerToggle(
				inActivity, 
				inDrawer, 
				R.string.drawer_toggle_open, 
				R.string.drawer_toggle_close){

			@SuppressLint("NewApi")
			public void onDrawerOpened(View drawerView) {
				if(listener!=null)
					listener.onDrawerOpened(drawerView);
				isOpen = true;
				WrappingUtils.invalidateOptionsMenu(inActivity);
			};

			public void onDrawerClosed(View drawerView) {
				if(listener!=null)
					listener.onDrawerClosed(drawerView);
				isOpen = false;
				WrappingUtils.invalidateOptionsMenu(inActivity);
			};

		};
		mToggle.getDrawerArrowDrawable().setColor(Color.WHITE);
		// The activity listener gets its callbacks through the toggle, not directly from the
		// drawer.
		inDrawer.setDrawerListener(mToggle);
	}

	/**
	 * Registering the same fragment twice adds two entries, so it is notified twice per dispatch.
	 */
	public void registerFragment(ActionBarListener inFrag)
	{
		if(mCurrentFragments == null)
		{
			mCurrentFragments = new LinkedList<WeakReference<ActionBarListener>>();
		}
		mCurrentFragments.add(new WeakReference<ActionBarListener>(inFrag));
	}

	public void unregisterFragment(ActionBarListener inFrag)
	{
		if(mCurrentFragments != null)
		{
			for(int i=0;i<mCurrentFragments.size();i++)
			{
				ActionBarListener mTempCheck = mCurrentFragments.get(i).get();
				if(mTempCheck != null)
				{
					// Matching uses equals, and only the first match is removed.
					if(inFrag.equals(mTempCheck))
					{
						mCurrentFragments.remove(mCurrentFragments.get(i));
						// Returning at once avoids carrying on over indexes that shifted after the
						// removal.
						return;
					}
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public <MENU> void onCreateOptionsMenu(MENU inMenu) 
	{
		super.onCreateOptionsMenu(inMenu);

		// Items added by super are discarded before fragments are notified.
		if(inMenu instanceof Menu)
			((Menu)inMenu).clear();

		dispatchActionBarForFragment();
	}

	private void dispatchActionBarForFragment() {
		for(WeakReference<ActionBarListener> weakList:mCurrentFragments)
		{
			ActionBarListener mList = weakList.get();
			if(mList!=null)
			{
				// Only visible fragments get notified
				boolean mVisNeeded = false;
				// Listeners that are neither support nor framework fragments leave mVisNeeded
				// false and are never notified.
				if(mList instanceof Fragment)
					mVisNeeded = ((Fragment)mList).isVisible();
				else if(mList instanceof android.app.Fragment)
					mVisNeeded = ((android.app.Fragment)mList).isVisible();

				if(mVisNeeded)
					mList.actionBarForFragment(isOpen);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public <MENUITEM> boolean onOptionsItemSelected(MENUITEM inItem) 
	{
		// The toggle gets the first chance at the item; a true result stops further handling.
		if(mToggle!=null && mToggle.onOptionsItemSelected((MenuItem)inItem))
			return true;

		return super.onOptionsItemSelected(inItem);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) 
	{
		super.onPostCreate(savedInstanceState);
		// Syncing after restore makes the indicator match whether the drawer came back open or
		// closed.
		if(mToggle!=null)
			mToggle.syncState();
	}

	/**
	 *  Creates menu frag and overwrites current menu frag if needed
	 * @param inClass
	 */
	public void createMenuFrag(String inClass,Bundle inArgs)
	{
		createFrag(inClass, R.id.MenuView,mMenuFragTag,inArgs);
	}

	/**
	 *  Returns true if we have a menu fragment
	 */
	public boolean hasMenuFragment()
	{
		if(getContext() == null)		
			return false;

		if(WrappingUtils.findFragmentByTag((Activity)getContext(), mMenuFragTag)==null)
			return false;

		return true;
	}

	@SuppressLint("NewApi")
	@Override
	protected void createFrag(String inClass,int inId,String inTag,Bundle args)
	{
		Object mFrag = null;
		try{

			// Failures to load or instantiate the class are printed and leave mFrag null, so
			// nothing is replaced.
			mFrag = ClassUtil.getPackageClassInstance(Class.forName(inClass));
		}catch (Throwable e) {

			e.printStackTrace();
		}

		if(mFrag!=null)
		{
			if(args!=null)
			{
				WrappingUtils.setFragmentArguments(mFrag, args);
			}

			replaceFragment(mFrag,false,inId,inTag);
		}
	}

	public ActionBarDrawerToggle getToggle() {

		return mToggle;
	}

	public interface OnSlideListener{

	}
	
	public void setLocked(boolean newLock)
	{
	
		try{
			DrawerLayout mDrawer = (DrawerLayout) ((Activity)getContext()).findViewById(mDrawerId);
	
			// Locking keeps the drawer closed; any failure, such as no view for mDrawerId, is
			// ignored and the lock mode stays unchanged.
			if(newLock)
				mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			else{
				mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
		}catch (Throwable e) {
		
		}
	}
	/**
	 *  Returns the list of current fragments
	 * @return List of fragments currently attached 
	 */
	public LinkedList<WeakReference<ActionBarListener>> getCurrentFragments()
	{
		// This is the live list, so changes to it affect later dispatches.
		return mCurrentFragments;
	}

	public void addOnSlideListener(Object object) {
		
	}
	
	public void closeMenu() {
		
	}
	public boolean isOpening() {
		return false;
	}
}
