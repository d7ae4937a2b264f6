package com.lorretor.android.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.lorretor.android.network.MultipartObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MultipartRequest extends Request<String> {

    private final Response.Listener<String> mListener;

    private SimpleMultipartEntity entity = new SimpleMultipartEntity();

    /** Arraylist of MultipartObjects */
    private ArrayList<MultipartObject> mData = new ArrayList<MultipartObject>();

	/**
	 * Constructor
	 * @param url
	 * @param errorListener
	 *            the errorlistener
	 * @param listener
	 */
	public MultipartRequest(String url,
			Response.ErrorListener errorListener,
			Response.Listener<String> listener) {

		super(Method.POST, url, errorListener);

		mListener = listener;
    }

    /** Whether the parts in mData have been added to the entity */
    private boolean mEntityBuilt = false;

    /**
     * Build the multipartEntity
     */
    private void buildMultipartEntity()
    {
        //Sort data so that all file objects are at the end
        Collections.sort(mData, new MultipartObjectComparator());

        for (int i = 0;i<mData.size();i++)
        {
            // The last flag marks the final part for the entity, so it must be computed after
            // sorting.
            boolean last = i == mData.size() -1;
            MultipartObject object = mData.get(i);
            if (!object.isFile()) {
                entity.addPart(object.getName(), object.getValue(), last);
            } else {
                // For a file part the value is read as a file path.
                File file = new File(object.getValue());

                entity.addPart(object.getName(), file, last);

            }
        }
    }

	/**
	 * Generic method to add a string parameter
	 * @param key
	 * + name of the parameter
	 * @param value
	 * + value of the parameter
	 */
	public void addPart(String key, String value) {
        addPart(key,value,false);
	}

    /**
     * Generic method to add a string parameter
     * @param key
     * + name of the parameter
     * @param value
     * + value of the parameter
     * @param isFile
     */
    public void addPart(String key, String value,boolean isFile) {
        MultipartObject object = new MultipartObject(key,value,isFile);
        mData.add(object);
    }

    @Override
	public String getBodyContentType() {
		// The content type comes from the entity, which carries the multipart boundary used when
		// writing the body.
		return entity.getContentType().getValue();
	}

    @Override
	public byte[] getBody() throws AuthFailureError {
        if (!mEntityBuilt) {
            buildMultipartEntity();
            mEntityBuilt = true;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            // On a write failure the error is logged and the request fails.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new AuthFailureError("IOException writing to ByteArrayOutputStream", e);
        }
        return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// The server body is ignored; every success delivers the fixed string "Uploaded".
		return Response.success("Uploaded", getCacheEntry());
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}

    /**
     * Comparator used for sorting MultipartObject.
     * Sorts objects with isFile = true to end of collection
     */
    public class MultipartObjectComparator implements Comparator<MultipartObject>
    {
        @Override
        public int compare(MultipartObject o1, MultipartObject o2) {
            if (!o1.isFile() && o2.isFile()) //If only the second is a file keep it after the first
                return -1;

            if (o1.isFile() && !o2.isFile()) //If only the first is a file put it after the second
                return 1;

            //if they are both strings or both files leave order alone
            return 0;

        }
    }
}
