/*
 * Describes each API call as an enum constant: its URL (HTTP method prefix, API base and
 * endpoint), how call arguments become query params, and an optional body, headers, parts and
 * image. AppRequest asks a constant for its URL and endpoint, then calls build to copy the rest
 * onto a DataRequest. Because enum constants are singletons, setBody and withImage store state
 * that every caller of that constant shares until it is replaced or, for the image, cleared by
 * build.
 */
package com.jallafen.android.common.requests;

import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Settings;
import com.lorretor.android.network.DataRequest;
import com.lorretor.android.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public enum RequestHelper
{
	EXERCISES("exercises")
	{
		public HashMap<String, String> getParams(Object... args)
		{
			// Joins the ids into one comma-separated list; e.g. args (3, 7, 9) give with_ids
			// "3,7,9", and with no args the value is an empty string.
			StringBuilder entityIds = new StringBuilder();
			HashMap<String, String> params = new HashMap<>();

			for (int i = 0; i < args.length; i++) {
				entityIds.append(args[i]);

				if (i != (args.length - 1)) {
					entityIds.append(",");
				}
			}

			params.put("with_ids", entityIds.toString());
			return params;
		}
	},

	BADGES("badges")
	{
		public HashMap<String, String> getParams(Object... args)
		{
			StringBuilder entityIds = new StringBuilder();
			HashMap<String, String> params = new HashMap<>();

			for (int i = 0; i < args.length; i++) {
				entityIds.append(args[i]);

				if (i != (args.length - 1)) {
					entityIds.append(",");
				}
			}

			params.put("with_ids", entityIds.toString());
			return params;
		}
	},

	USER_DATA_GET("users", AppRequest.GET)
	{
		public String getEndpoint(String userId)
		{
			if (StringUtils.stringNotNullOrEmpty(userId)) {
				// A given id is used first; otherwise the current user's id is used, and with
				// neither the endpoint is empty, so the URL ends at /users.
				return userId;
			} else if (User.currentUser() != null) {
				return "" + User.currentUser().getUserId();
			} else {
				return "";
			}
		}
	},

	NOTIFICATIONS("notifications"),

	NOTIFICATIONS_READ("notifications/mark_read")
	{
		public HashMap<String, String> getParams(Object... args)
		{
			HashMap<String, String> params = new HashMap<>();

			// args[0] is the start timestamp; end is args[1] when given, otherwise the start value
			// is reused. An empty args array throws.
			params.put("timestamp", args[0].toString());
			params.put("end", args[args.length > 1 ? 1 : 0].toString());

			return params;
		}
	},

	USER_SETTINGS("users/settings"),

	USER_UPDATE_SETTINGS("users/update_settings", AppRequest.POST),

	CONVERSATION_MESSAGES_CREATE("conversations", AppRequest.PUT),

	WORKOUT("workouts")
	{
		@Override
		public HashMap<String, String> getParams(Object... args)
		{
			HashMap<String, String> params = new HashMap<>();
			{
				// Always asks for all fields; the arguments are ignored.
				params.put("all_fields", "1");
			}
			return params;
		}
	},

	SEARCH_USERS("")
	{
		public String getUrl()
		{
			// Unlike the other constants, this URL carries no method prefix and does not use
			// mEndpoint.
			return Settings.apiBaseUrl() + "/sm/search";
		}

		public HashMap<String, String> getParams(Object... args)
		{
			HashMap<String, String> params = new HashMap<>();

			params.put("types[]", "user");
			params.put("limit", "50");
			// args[0] is the search term, sent with a limit of 50 and a type filter of user.
			params.put("term", args[0].toString());

			return params;
		}
	},
	SEARCH_GYMS("")
	{
		public String getUrl()
		{
			return Settings.apiBaseUrl() + "/sm/search";
		}

		public HashMap<String, String> getParams(Object... args)
		{
			HashMap<String, String> params = new HashMap<>();

			params.put("types[]", "gym");
			params.put("limit", "50");
			params.put("term", args[0].toString());

			return params;
		}
	},

	REGISTER_PUSH("users/register_device")
	{
		@Override
		public HashMap<String, String> getParams(Object... args)
		{
			HashMap<String, String> params = new HashMap<>();

			// args[0] must be a String token, or the cast throws.
			params.put("device_token", (String) args[0]);
			params.put("platform", "android");

			return params;
		}
	};

	protected String mEndpoint;
	protected String mRequestType;
	private String mImageValueParam;
	private String mImageFile;
	private String mBody;

	RequestHelper(String endpoint)
	{
		this.mEndpoint = endpoint;
		// Constants that name no HTTP method default to GET.
		this.mRequestType = AppRequest.GET;
	}

	RequestHelper(String endpoint, String httpMethod)
	{
		this.mEndpoint = endpoint;
		this.mRequestType = httpMethod;
	}

	RequestHelper()
	{
		this.mRequestType = AppRequest.GET;
	}

	public RequestHelper build(DataRequest request, Object... params)
	{
		request.addParams(getParams(params));

		// The body is sent whenever one is set. It is not cleared here, so it stays on the
		// constant for later builds.
		if (this.hasBody()) {
			request.withBody(this.getBody());
		}

		request.addHeaders(getHeaders(params));
		Map<String, String> otherParts = getParts(params);
		// With an image, the request becomes form-urlencoded, the file goes in as a part and any
		// extra parts follow it. Without an image, non-empty parts are sent as form params
		// instead.
		if (hasImage()) {
			request.setContentType("application/x-www-form-urlencoded; charset=utf-8");
			request.getRequest().addPart(mImageValueParam, mImageFile, true);

			if (otherParts != null) {
				for (String value : otherParts.keySet()) {
					request.getRequest().addPart(value, otherParts.get(value));
				}
			}
		} else {
			if (otherParts != null && !otherParts.isEmpty()) {
				request.setContentType("application/x-www-form-urlencoded; charset=utf-8");
				request.getRequest().addParams(otherParts);
			}
		}

		// The image fields are cleared after every build, so withImage must be called again before
		// each image upload.
		mImageValueParam = null;
		mImageFile = null;
		return this;
	}

	public Map<String, String> getParts(Object... objects)
	{
		return null;
	}

	public HashMap<String, String> getHeaders(Object... args)
	{
		return new HashMap<>();
	}

	public HashMap<String, String> getParams(Object... args)
	{
		return new HashMap<>();
	}

	public String getEndpoint(String uId)
	{
		return StringUtils.stringSanitize(uId);
	}

	public RequestHelper setBody(String body)
	{
		this.mBody = body;
		return this;
	}

	public String getBody()
	{
		return mBody;
	}

	public boolean hasBody()
	{
		return StringUtils.stringNotNullOrEmpty(mBody);
	}

	public String getUrl()
	{
		// E.g. mRequestType "GET:" and endpoint "users" give "GET:" + base + "/users".
		return mRequestType.concat(Settings.apiBaseUrl()).concat("/").concat(mEndpoint);
	}

	public String getShareUrl()
	{
		return Settings.webBaseUrl() + "/" + mEndpoint + "/";
	}

	public RequestHelper withImage(String valuesParam, String fileLoc)
	{
		mImageValueParam = valuesParam;
		mImageFile = fileLoc;
		return this;
	}

	public boolean hasImage()
	{
		return StringUtils.stringNotNullOrEmpty(mImageFile);
	}

	public String getImageFile()
	{
		return mImageFile;
	}
}
