package com.lorretor.android.network;

/**
 * A callback that will be called once the request has completed.
 * 
 * @param <T> The type of {@link RequestResponse} object that will be returned
 */
public interface RequestCallback<T extends RequestResponse> {	
	
    /**
	 * A blank {@link RequestCallback}, in case you need do some fire and forget action. This does nothing on a Request,
	 * but helps in the case you need to make sure the Callback isn't {@code null} and need a request to happen.
	 */
	public static RequestCallback NULL_CALLBACK = new RequestCallback() {
		
		// Does nothing, so one shared instance serves every caller.
		@Override
		public void done(RequestResponse result, Throwable e, String errorMsg) {
			/* Fire and forget request */
		}
	};
	
	/**
	 * A method that is called when the request has either completed or encountered an error. Any of the parameters
	 * can be {@code null}. If the result is null and e or errorMsg is not null, then there was an error executing
	 * the request.
	 * 
	 * @param result The result of the request. This is {@code null} if the request was not successful.
	 * @param e The exception raised by the operation. This is {@code null} if the operation completed successfully.
	 * @param errorMsg if an exception was raised without enough information, the service will create and error message.
	 */
	void done(T result, Throwable e, String errorMsg);
}
