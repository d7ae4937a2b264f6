/*
 * Holds app-wide feature flags, menus, dashboard layout and translation strings read from the
 * API's /settings endpoint, behind a lazily created singleton. Construction applies the result of
 * a plain Api get without notifying anyone, then calls refresh(), which fetches again with the
 * Ignore cache policy. refresh also runs again each time the resource seed finished event arrives.
 * Every fetch passes through updateSettings, which overwrites the fields and then triggers
 * SERVICES_SETTINGS_DATA_CHANGED so observers can reread the getters.
 */
package com.jallafen.android.common.services;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.models.User;
import com.lorretor.android.util.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdeferred.Deferred;
import org.jdeferred.impl.DeferredObject;

public class Settings implements Messenger.Observer {
	public final static String SERVICES_SETTINGS_DATA_CHANGED = "services::settings::data::changed";
	private final static String TAG = "Settings";
	private static Settings instance;
	/**
	 * Synchronized so two first calls can't both build an instance, since the constructor
	 * registers an observer and issues requests.
	 */
	public static synchronized Settings getInstance(){
		if(Settings.instance == null) {
			Settings.instance = new Settings();
			Log.i(TAG, "Settings");
		}
		return Settings.instance;
	}

	// internal variables
	private Boolean allowRegistration = false;
	/**
	 * Every flag is false until updateSettings first runs.
	 */
	private Boolean allowEditingWorkouts = false;
	private Boolean allowLoggingCustomWorkouts = false;
	private Boolean allowLoggingFromUserPlans = false;
	private Boolean allowLoggingFromScheduledWorkouts = false;
	private Boolean allowLoggingFromFavoriteWorkouts = false;
	private Boolean allowLoggingFromRecentWorkouts = false;
	private Boolean hideTotalTime = false;
	private Boolean hideTotalWeight = false;
	private Boolean hideTotalDistance = false;
	private Boolean hideTotalCalories = false;
	private Boolean hideSuggestedSets = false;
	private Boolean hideNoScheduledWorkoutsCTA = false;
	private Boolean trainerMode = false;
	private String shareWorkoutImageUrl;
	private List<MenuItem> tabs = (List<MenuItem>) (List) new JSONArray();
	private List<JSONObject> mainMenu = (List<JSONObject>) (List) new JSONArray();
	private List<JSONObject> profileMenu = (List<JSONObject>) (List) new JSONArray();
	/**
	 * These start from empty JSON: the Dashboard has a null list and carousel, and every I18n
	 * lookup yields an empty string.
	 */
	private Dashboard dashboard = new Dashboard(new JSONObject());
	private I18n i18n = new I18n(new JSONObject());

	public class I18n {
		JSONObject data;
		public I18n(JSONObject data) {
			this.data = data;
		}
		/**
		 * Replaces each %{dotted.path} placeholder with the string at that path in data, or an
		 * empty string, then applies String.format. With data {"share":{"title":"Run 5k"}},
		 * format("%{share.title} by %s", "you") becomes "Run 5k by %s", then "Run 5k by you". Any
		 * other % in fmt reaches String.format as a specifier.
		 */
		public String format(String fmt, Object... args) {
			Pattern p = Pattern.compile("%\\{([^}]+)\\}");
			// The matcher keeps scanning the original fmt while fmt is rebuilt, so a placeholder
			// that appears inside a substituted value is not expanded.
			Matcher m = p.matcher(fmt);
			while (m.find()) {
				final String replaceKey = m.group(0);
				final String keyString = m.group(1);
				final String value = valueForKeyPath(data, keyString);
				// replace swaps every occurrence at once, so a later match of the same placeholder
				// finds nothing left to change.
				fmt = fmt.replace(replaceKey, value.replace("%", "%%"));
			}
			// A % that comes from a substituted value is doubled, so String.format prints it as a
			// plain % character.
			return String.format(fmt, args);
		}
	}
	public static class MenuItem {

		public MenuItem(JSONObject json) {
			if (json.getString("name") != null) {
				this.name = json.getString("name");
			}
			if (json.getString("title") != null) {
				this.title = json.getString("title");
			}
			if (json.getString("url") != null) {
				this.url = json.getString("url");
			}
			if (json.getString("icon") != null) {
				this.icon = json.getString("icon");
			}
		}

		private String name;
		private String title;
		private String url;
		private String icon;
		public String getName() {
			return name;
		}
		public String getTitle() {
			return title;
		}
		public String getUrl() {
			return url;
		}
		public String getIcon() {
			return icon;
		}
		
		/**
		 * An entry that throws during conversion is skipped, and a new Error tagged with TAG is
		 * reported instead of the caught exception, so the result can be shorter than the array.
		 */
		public static List<MenuItem> itemsWithData(JSONArray json) {
			List<MenuItem> items = new ArrayList<>();
			
			for (int i = 0; i < json.size(); i++) {
				try {
					JSONObject object = json.getJSONObject(i);
					items.add(new MenuItem(object));
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(new Error(TAG));
				}
			}
			return items;
		}
	}
	public class DashboardList {
		private Integer style = 0;

		public DashboardList(JSONObject json) {
			if (json.getInteger("style") != null) {
				this.style = json.getInteger("style");
			}
		}

		public Integer getStyle() {
			return style;
		}
	}
	public class DashboardCarouselItem {

		public DashboardCarouselItem(JSONObject json) {
			if (json.getString("name") != null) {
				this.name = json.getString("name");
			}
			if (json.getString("description") != null) {
				// The JSON key description is stored as details.
				this.details = json.getString("description");
			}
			if (json.getString("title") != null) {
				this.title = json.getString("title");
			}
			if (json.getString("imageUrl") != null) {
				this.imageUrl = json.getString("imageUrl");
			}
			if (json.getString("targetUrl") != null) {
				this.targetUrl = json.getString("targetUrl");
			}
		}

		private String name;
		private String title;
		private String details;
		private String imageUrl;
		private String targetUrl;
		public String getName() {
			return name;
		}
		public String getDetails() {
			return details;
		}
		public String getTitle() {
			return title;
		}
		public String getImageUrl() {
			return imageUrl;
		}
		public String getTargetUrl() {
			return targetUrl;
		}
	}
	public class DashboardCarousel {
		private String title;
		private List<DashboardCarouselItem> items;

		/**
		 * items stays null without an items array. A non-object entry makes the cast throw
		 * ClassCastException out of this constructor.
		 */
		public DashboardCarousel(JSONObject json) {
			if (json.getString("title") != null) {
				this.title = json.getString("title");
			}
			if (json.getJSONArray("items") != null) {
				JSONArray array = json.getJSONArray("items");
				this.items = new ArrayList<>();
				for (Object i: array) {
					this.items.add(new DashboardCarouselItem((JSONObject)i));
				}
			}
		}

		public String getTitle() {
			return title;
		}

		public List<DashboardCarouselItem> getItems() {
			return items;
		}
	}
	public class Dashboard {
		private DashboardList list;
		private DashboardCarousel carousel;
		/**
		 * json is null when the settings have no dashboard. The resulting NullPointerException, or
		 * a failure in a nested constructor, lands in the catch, which substitutes style 0 and an
		 * empty carousel. If json is present but lacks list or carousel, that field stays null.
		 */
		public Dashboard(JSONObject json) {
			try {
				if (json.getJSONObject("list") != null) {
					this.list = new DashboardList(json.getJSONObject("list"));
				}
				if (json.getJSONObject("carousel") != null) {
					this.carousel = new DashboardCarousel(json.getJSONObject("carousel"));
				}
			} catch (Exception e) {
				this.list = new DashboardList(new JSONObject());
				this.carousel = new DashboardCarousel(new JSONObject());
				FirebaseCrashlytics.getInstance().recordException(new Error(TAG));
			}
		}

		public DashboardList getList() {
			return list;
		}

		public DashboardCarousel getCarousel() {
			return carousel;
		}
	}
	
	/**
	 * The observer is registered before the first load, so any later seed reruns refresh.
	 */
	public Settings() {
		Messenger.getInstance().register("services::resource::seed::finished", this);
		String url = Settings.apiBaseUrl() + "/settings";
		JSONObject data = (JSONObject) Api.getInstance().get(url, null);
		updateSettings(data, false);
		refresh();
	}
	
	@Override
	public void handleMessage(String eventName, Map<String, ?> eventData) {
		// The Deferred from refresh is dropped here, so a failed reload goes unreported.
		if (eventName.equals("services::resource::seed::finished")) {
			refresh();
		}
	}
	
	public Deferred refresh() {
		final Deferred deferred = new DeferredObject();
		
		String url = Settings.apiBaseUrl() + "/settings";
		Api.getInstance().get(url, null, Api.HTTPCachePolicy.Ignore, new Api.ApiResolvedCallback(){
            @Override
            public void onResolved(Throwable err, Api.ApiResponse resp) {
		    	// On error every setting keeps its previous value. On success observers are
		    	// notified before the deferred resolves.
		    	if (err != null) {
					deferred.reject(err);
					return;
		    	}
				 
		    	JSONObject json = (JSONObject)resp.getJson();
		    	// A null body changes nothing, yet the deferred still resolves.
		    	updateSettings(json, true);

				deferred.resolve(resp);
            }
      });

		return deferred;
	}
	
	public Boolean getAllowRegistration() {
		return allowRegistration;
	}
	public Boolean getAllowEditingWorkouts() {
		return allowEditingWorkouts;
	}
	public Boolean getAllowLoggingCustomWorkouts() {
		return allowLoggingCustomWorkouts;
	}
	public Boolean getAllowLoggingFromUserPlans() { return allowLoggingFromUserPlans; }
	public Boolean getAllowLoggingFromScheduledWorkouts() { return allowLoggingFromScheduledWorkouts; }
	public Boolean getAllowLoggingFromFavoriteWorkouts() { return allowLoggingFromFavoriteWorkouts; }
	public Boolean getAllowLoggingFromRecentWorkouts() { return allowLoggingFromRecentWorkouts; }
	public Boolean getHideTotalTime() {
		return hideTotalTime;
	}
	public Boolean getHideTotalWeight() {
		return hideTotalWeight;
	}
	public Boolean getHideTotalDistance() {
		return hideTotalDistance;
	}
	public Boolean getHideTotalCalories() {
		return hideTotalCalories;
	}
	public Boolean getHideSuggestedSets() { return hideSuggestedSets; }
	public Boolean getHideNoScheduledWorkoutsCTA() { return hideNoScheduledWorkoutsCTA; }
	public Boolean getTrainerMode() {
		return trainerMode;
	}
	public String getShareWorkoutImageUrl() {
		return shareWorkoutImageUrl;
	}
	/**
	 * Unlike the menus, tabs keeps its last items when a payload lacks a tabs array.
	 */
	public List<MenuItem> getTabs() {
		return tabs;
	}
	public List<JSONObject> getMainMenu() {
		// updateSettings sets this to null when main_menu is absent. The fresh empty list returned
		// then is not stored, so additions to it are lost.
		if (mainMenu == null) {
			return new ArrayList<>();
		}
		return mainMenu;
	}
	public List<JSONObject> getProfileMenu() {
		if (profileMenu == null) {
			return new ArrayList<>();
		}

		return profileMenu;
	}
	public Dashboard getDashboard() {
		return dashboard;
	}
	public I18n getI18n() {
		return i18n;
	}
	
	private void updateSettings(JSONObject newSettings, Boolean shouldNotify) {
		// A null payload leaves every field unchanged and sends no event.
		if(newSettings == null) { return; }

		// getBooleanValue yields false for a missing key, so any flag the server omits turns off.
		this.allowRegistration = newSettings.getBooleanValue("allow_registration");
		this.allowEditingWorkouts = newSettings.getBooleanValue("allow_editing_workouts");
		
		this.allowLoggingCustomWorkouts = newSettings.getBooleanValue("allow_logging_custom_workouts");
		this.allowLoggingFromUserPlans = newSettings.getBooleanValue("allow_logging_from_user_plans");
		this.allowLoggingFromScheduledWorkouts = newSettings.getBooleanValue("allow_logging_from_scheduled_workouts");
		this.allowLoggingFromFavoriteWorkouts = newSettings.getBooleanValue("allow_logging_from_favorite_workouts");
		this.allowLoggingFromRecentWorkouts = newSettings.getBooleanValue("allow_logging_from_recent_workouts");

		this.hideTotalTime = newSettings.getBooleanValue("hide_total_time");
		this.hideTotalWeight = newSettings.getBooleanValue("hide_total_weight");
		this.hideTotalDistance = newSettings.getBooleanValue("hide_total_distance");
		this.hideTotalCalories = newSettings.getBooleanValue("hide_total_calories");
		this.hideSuggestedSets = newSettings.getBooleanValue("hide_suggested_sets");
		this.hideNoScheduledWorkoutsCTA = newSettings.getBooleanValue("hide_no_scheduled_workouts_cta");

		this.trainerMode = newSettings.getBooleanValue("trainer_mode");

		this.shareWorkoutImageUrl = newSettings.getString("share_workout_image_url");
		if (newSettings.getJSONArray("tabs") != null) {
			this.tabs = MenuItem.itemsWithData(newSettings.getJSONArray("tabs"));
		}
		// Both menus become null when their keys are absent.
		this.mainMenu = (List<JSONObject>) (List) newSettings.getJSONArray("main_menu");
		this.profileMenu = (List<JSONObject>) (List) newSettings.getJSONArray("profile_menu");
		// Dashboard and I18n are rebuilt on every load, so a missing dashboard gets the
		// constructor's fallback and a missing i18n makes every placeholder empty.
		this.dashboard = new Dashboard(newSettings.getJSONObject("dashboard"));
		this.i18n = new I18n(newSettings.getJSONObject("i18n"));
		
		if(shouldNotify) {
			Messenger.getInstance().trigger(SERVICES_SETTINGS_DATA_CHANGED);
		}
	}
	
	/**
	 * Walks a dotted path one object at a time and returns the first String it meets, even before
	 * the path ends. With {"a":{"b":"x"}}, "a.b" and "a.b.c" give "x", while "a" (an object), a
	 * number or a missing key gives "".
	 */
	private String valueForKeyPath(JSONObject json, String keyPath) {
		String[] keys = keyPath.split("\\.");
		Object obj = json;		
		for (int i = 0; i < keys.length; i++) {
			final String key = keys[i];
			// Only the root can be null here, since later steps assign only JSONObject values, so
			// a null data object gives "".
			if (obj == null) {
				return "";
			}
			if (((JSONObject)obj).get(key) instanceof String) {
				return (String)((JSONObject)obj).get(key);
			} else if (((JSONObject)obj).get(key) instanceof JSONObject) {
				obj = ((JSONObject)obj).get(key);
			} else {
				break;
			}
		}

		return "";
	}

	/**
	 * Gets the default api base url defined in the api_base_url string resource if no user
	 * @return default api base url or user's defined in api_base_url string resource
	 */
	public static String apiBaseUrl () {
		String userUrl = User.currentUser == null ? null : User.currentUser.getApiBaseUrl();

		// An empty user URL counts as unset and falls back to the resource, as in webBaseUrl.
		if (StringUtils.stringNotNullOrEmpty(userUrl)) {
			return userUrl;
		}

		return Application.getInstance().getString(R.string.api_base_url);
	}

	/**
	 * Gets the default web base url defined in the web_base_url string resource if no user
	 * @return default web base url or user's defined in web_base_url string resource
	 */
	public static String webBaseUrl () {
		String userUrl = User.currentUser == null ? null : User.currentUser.getWebBaseUrl();

		if (StringUtils.stringNotNullOrEmpty(userUrl)) {
			return userUrl;
		}

		return Application.getInstance().getString(R.string.web_base_url);
	}

	/**
	 * Gets whether all total stats should be hidden
	 */
	public Boolean hideAllStats() {
		// The suggested-sets and CTA flags are not considered.
		return hideTotalTime && hideTotalWeight && hideTotalDistance && hideTotalCalories;
	}
}
