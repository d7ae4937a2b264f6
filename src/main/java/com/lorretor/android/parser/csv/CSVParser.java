package com.lorretor.android.parser.csv;

import android.os.AsyncTask;

import com.lorretor.android.parser.ClassFieldMap;
import com.lorretor.android.parser.FieldWrapper;
import com.lorretor.android.parser.Parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Parses CSV rows into objects, filling their fields by reflection.
 */
public class CSVParser<T> implements Parser <T, ArrayList<String>, InputStream>
{
  /**
   * Stored in regex form because it is passed to String.split.
   */
  private String mDelimiter = ",";
  private Map<String, Integer> mColumnToFieldMap;

  public CSVParser() {

  }

  public CSVParser(String delimiter) {
    setCustomDelimiter(delimiter);
  }

  /** Escapes regex metacharacters so the delimiter is matched literally when splitting rows. **/
  CSVParser setCustomDelimiter(String newDelimiter) {
    // mDelimiter is always non-null here, so only a null newDelimiter is ignored.
    if (mDelimiter != null && newDelimiter != null) {
      StringBuilder stringBuilder = new StringBuilder();
      for ( int i = 0, len = newDelimiter.length() ; i < len ; i++ ) {
        char c = newDelimiter.charAt(i);
        // Characters such as '{', ']' and '}' are not escaped, so a delimiter containing them is
        // still read as regex.
        if (c == '[' || c == '\\' || c == '^' || c == '$' || c == '.' || c == '|' || c == '?' || c == '*' || c == '+' || c == '(' || c == ')') {
          stringBuilder.append("\\");
        }
        stringBuilder.append(c);
      }
      mDelimiter = stringBuilder.toString();
    }
    return this;
  }

  /**
   * Lets you build a mapping based on the columns of a CSV file. The key is the name of the field and value is the
   * column number. The column is only used by the public parse(Class inDataClass, ArrayList<String> inData) method
   * in the CSVParser.
   *
   * @param columnToFieldMap
   */
  public CSVParser setColumnNumberToFieldNameMap(Map<String, Integer> columnToFieldMap) {
    mColumnToFieldMap = columnToFieldMap;
    return this;
  }

  /**
   * Lets you build a mapping based on the columns of a CSV file. The key is the name of the field and value is the
   * column number. The column is only used by the public parse(Class inDataClass, ArrayList<String> inData) method
   * in the CSVParser.
   * NOTE: The first column is assumed to be 0 when using this method!
   *
   * @param columnToFieldMap
   */
  public CSVParser setColumnNumberToFieldNameMap(String... columnToFieldMap) {
    if (columnToFieldMap != null) {
      mColumnToFieldMap = new HashMap<String, Integer>(columnToFieldMap.length);
      for (int i=0; i<columnToFieldMap.length; i++) {
        mColumnToFieldMap.put(columnToFieldMap[i], i);
      }
    }
    return this;
  }

  /**
   * Parse class into an object.
   *
   * @param inDataClass class to parse and instantiate.
   * @param inData Data containing parse information.
   */
  @Override
  public T parse(Class inDataClass, ArrayList<String> inData)
  {
    T newObject = null;
    try
    {
      // On failure newObject stays null and the next call throws NullPointerException.
      newObject = (T) inDataClass.newInstance();
    }
    catch (InstantiationException | IllegalAccessException e)
    {

    }

    parse(newObject, inData);

    return newObject;
  }

  /**
   * Fills out the fields of the Object provided.
   *
   * @param resultObject The object that you want filled out.
   * @param inData Data containing parse information.
   */
  @Override
  public void parse(T resultObject, ArrayList<String> inData)
  {
    // Without a column map, columns follow the field map's order, which is field declaration
    // order.
    HashMap<String, FieldWrapper> mapOfFields = ClassFieldMap.getFieldMap(resultObject.getClass());
    Iterator<String> keyIterator = mapOfFields.keySet().iterator();
    Integer index=0;
    FieldWrapper curElement;
    while (keyIterator.hasNext())
    {
      curElement = mapOfFields.get(keyIterator.next());
      if (mColumnToFieldMap != null) {
        // With a column map, fields missing from it are skipped.
        index = mColumnToFieldMap.get(curElement.toField().getName());
        if (index == null) {
          continue;
        }
      }
      curElement.setAccessible(true);

      String result = "";
      try {
        // A row shorter than expected leaves the field's text empty.
        result = inData.get(index);
      } catch (IndexOutOfBoundsException ioobe) {

      }

      Constructor ctor = null;
      try
      {
        if (curElement.getType().isPrimitive())
        {
          String passed = curElement.getType().getName();
          // Capitalises the primitive name, e.g. "double" to "Double", to find the wrapper class.
          String fromPrimitive = passed.replaceFirst("" + passed.charAt(0), new String("" + passed.charAt(0)).toUpperCase());
          if (fromPrimitive.equals("Int"))
          {
            fromPrimitive = "Integer";
          }
          else if (fromPrimitive.equals("Char"))
          {
            fromPrimitive = "Character";
          }
          Class newCls = Class.forName("java.lang." + fromPrimitive);
          ctor = newCls.getConstructor(String.class);
        }
        else
        {
          if (curElement.getType().getName().equals("java.util.Date")) {
            curElement.set(resultObject, DateFormat.getInstance().parse(result));
            continue;
          }
          ctor = curElement.getType().getConstructor(String.class);
        }

        // Needs a public String constructor; failures are printed and the field keeps its earlier
        // value.
        curElement.set(resultObject, ctor.newInstance(result));
      }
      catch (InstantiationException e)
      {
        e.printStackTrace();
      }
      catch (InvocationTargetException e)
      {
        e.printStackTrace();
      }
      catch (NoSuchMethodException e)
      {
        e.printStackTrace();
      }
      catch (ClassNotFoundException e)
      {
        e.printStackTrace();
      }
      catch (ParseException e)
      {
        e.printStackTrace();
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
      }

      // Without a map, each field takes the next column in turn.
      if (mColumnToFieldMap != null) {
        index = null;
      } else {
        index = index + 1;
      }
    }
  }

  /**
   * Creates a list of the given type and fills it with one parsed object per row.
   *
   * @param clazzType list class to instantiate.
   * @param inDataClass class to parse and instantiate.
   * @param inData Data containing parse information.
   */
  @Override
  public <P extends List<T>>P parseList(Class clazzType, Class inDataClass, InputStream inData) {
    // Skip the title row
    getNextRow(inData);

    // Returns null when the list class cannot be instantiated.
    List<T> list = null;

    try
    {
      list = (List<T>) clazzType.newInstance();
      while (true)
      {
        String row = getNextRow(inData);
        // Parsing stops at the first empty line, including a blank line mid-file.
        if (row.length() > 0)
        {
          list.add(parse(inDataClass, getListFromRow(row)));
        }
        else
        {
          return (P) list;
        }
      }
    }
    catch (InstantiationException | IllegalAccessException e)
    {

    }

    return (P) list;
  }

  /**
   * Reads and drops every row.
   */
  private void parse(InputStream inCSVFile) {
    // Skip the title row
    getNextRow(inCSVFile);

    while (true) {
      String row = getNextRow(inCSVFile);
      if (row.length() > 0) {

      } else {
        // No more data.
        return;
      }
    }
  }

  /**
   * Reads through the CSV stream, optionally on a background thread.
   *
   * @param inCsvFilePath Stream of CSV data.
   * @param inBackground Whether to run in background.
   */
  private void parseCSVFromInputStream(final InputStream inCsvFilePath, boolean inBackground) {
    if (inBackground) {
      // The background path gives no result back to the caller.
      new AsyncTask<Object, Object, Object>()
      {
        @Override
        protected Object doInBackground(Object... params)
        {
          parse(inCsvFilePath);
          return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {

        }
      }.execute();
    } else {
      parse(inCsvFilePath);
    }
  }

  /**
   * Opens a file and returns stream to it.
   *
   * @param inCSVFileName String representing file to open.
   */
  private InputStream openFile(String inCSVFileName) {
    InputStream input = null;
    try {
      input = new FileInputStream(new File(inCSVFileName));
    } catch (IOException e) {
      e.printStackTrace();
    }
    return input;
  }

  /**
   * Reads the next line of the stream and returns it as a string.
   *
   * @param inCSVFile Opened file to read from.
   */
  private String getNextRow(InputStream inCSVFile)
  {
    // Reads a byte at a time until '\n'; a '\r' just before it is dropped from the row.
    boolean endOfLine = false;
    byte[] buffer = new byte[1];
    String nextRow = null;
    List<Byte> list = new LinkedList<Byte>();
    try {
      while (!endOfLine && (inCSVFile.read(buffer) != -1)) {
        if (buffer[0] == '\n') {
          endOfLine = true;
        } else {
          list.add(buffer[0]);
        }
      }

      if (endOfLine && !list.isEmpty() && list.get(list.size() - 1) == '\r') {
        list.remove(list.size() - 1);
      }

      // At end of stream the row is empty, which callers treat as no more data.
      int n = list.size();
      buffer = new byte[n];
      for(int i = 0; i < n; i++) {
        buffer[i] = list.get(i);
      }
    } catch (Exception e) {
      buffer = new byte[0];
    }

    try {
      nextRow = new String(buffer, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return nextRow;
  }

  private ArrayList<String> getListFromRow(String inRow) {
    ArrayList<String> result = null;
    // String.split drops trailing empty fields, so "a,b,," yields two columns.
    String[] split = inRow.split(mDelimiter);
    if (split != null) {
      result = new ArrayList<String>(split.length);
      for (int i=0; i<split.length; i++) {
        result.add(split[i]);
      }
    }
    return result;
  }

  @Override
  public <P> P[] parseArray(Class<P> inDataClass, InputStream listData)
  {
    return null;
  }

  @Override
  public <Q extends Map> Q parseMap(FieldWrapper fld, ArrayList<String> inData)
  {
    return null;
  }
}
