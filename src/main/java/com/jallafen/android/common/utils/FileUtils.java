/*
 * Reads a stored last-modified number from a bundled asset, and finds the directory part of a
 * path, with or without its trailing separator.
 */
package com.jallafen.android.common.utils;

import android.content.res.AssetManager;

import com.jallafen.android.common.app.Application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class FileUtils
{
	public static Long readDBModified()
	{
        Long lastModified = 0l;

        // Returns 0 when modified-since use is off, when the asset is empty, or when opening it
        // fails.
        if (Application.useModifiedSince)
        {
            try
            {
                AssetManager assetManager = Application.getInstance().getResources().getAssets();
                InputStream inputStream = assetManager.open("db.dsl");

                Scanner s = new Scanner(inputStream);
                if (s.hasNext())
                {
                    // Only the first whitespace-separated token is read; a non-numeric token
                    // throws NumberFormatException.
                    lastModified = Long.parseLong(s.next());
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return lastModified;
    }
	
	public static String getDirPath(String filePath)
	{
	  // Returns null for null input or a path with no separator, and returns a path that already
	  // ends in a separator whole; e.g. "a/b/c.txt" gives "a/b/" where the separator is "/".
	  if(filePath == null)
	   return null;
	  int pos = filePath.lastIndexOf(File.separator);
	  if(pos < 0)
	   return null;
	  if (pos == filePath.length() - 1)
	   return new String(filePath);
	  return filePath.substring(0, filePath.lastIndexOf(File.separator) + 1);
	}
	
	public static String getDirPathNoEndSeparator(String filePath)
	{
	  if(filePath == null)
	   return null;
	  int pos = filePath.lastIndexOf(File.separator);
	  if(pos < 0)
	   return null;
	  if (pos == filePath.length() - 1)
	   return new String(filePath);
	  // Cuts just before the last separator, e.g. "a/b/c.txt" gives "a/b", though a path ending in
	  // a separator is still returned whole.
	  return filePath.substring(0, filePath.lastIndexOf(File.separator));
	}
}
