/*
 * Base screen that subclasses complete through abstract hooks. onCreate sets the layout, installs
 * the toolbar, turns on Up when a parent is reachable, and posts onDelayedAdLoad to run once the
 * window shows the view. An Up press goes through ActivityHelper.findParent, which walks
 * getParentClassNamesArray and picks the first registered screen other than this one; that screen
 * is started and this one finishes.
 */
package in.india.mapsallinone;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The base of every screen: its layout, the toolbar as action bar, Up to the parent screen, and
 * the delayed ad load.
 */
public abstract class AndromoActivity extends AppCompatActivity
{
	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	/**
	 * Class names of the screens Up may lead to, the first reachable one first.
	 */
	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	/**
	 * Sets the screen's layout; onCreate calls it before it looks up the toolbar.
	 */
	protected abstract void setContentView();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set first, or findViewById below finds no toolbar.
		setContentView();
		if (isToolbarEnabled())
		{
			setSupportActionBar(findViewById(R.id.toolbar));
		}
		// The action bar can be null when no toolbar was set, so it is checked before Up is turned
		// on.
		if (isParentReachable() && getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Runs once the window shows the screen.
		getWindow().getDecorView().post(new Runnable()
		{
			@Override
			public void run()
			{
				onDelayedAdLoad();
			}
		});
	}

	/**
	 * Does nothing in the base; a screen overrides it to act when the post in onCreate runs.
	 */
	public void onDelayedAdLoad()
	{
	}

	protected void setToolbarTitle(int titleId)
	{
		setTitle(titleId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// With no reachable parent, as on Html142766, the press falls through to super and
			// nothing starts.
			String parent = ActivityHelper.findParent(this);
			if (parent != null)
			{
				startActivity(new Intent().setClassName(this, parent));
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	public static class ActivityHelper
	{
		/**
		 * Whether Up leads anywhere: a parent in the screen's array is another screen of this app.
		 * The style names the screen's theme family; every family shows Up the same way.
		 */
		public boolean isReachable(AndromoActivity activity, String style)
		{
			return findParent(activity) != null;
		}

		/**
		 * Returns the first entry that is neither this screen's own class nor absent from the
		 * manifest; an empty array, or one where every entry fails, gives null.
		 */
		static String findParent(AndromoActivity activity)
		{
			for (String name : activity.getParentClassNamesArray())
			{
				if (!name.equals(activity.getClass().getName()) && isActivity(activity, name))
				{
					return name;
				}
			}
			return null;
		}

		static boolean isActivity(Context context, String className)
		{
			try
			{
				context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0);
				return true;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				return false;
			}
		}
	}
}
