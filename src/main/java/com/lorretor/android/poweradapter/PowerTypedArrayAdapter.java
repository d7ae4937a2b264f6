/*
 * Adapter over an Android TypedArray, where each item is read as the type given by the class
 * passed to the constructor. getItem picks a TypedArray getter by testing that class against a
 * fixed sequence of types. Small wrapper classes for resource ids, dimensions, pixel offsets,
 * pixel sizes and layout dimensions keep int and float readings apart even when they share a Java
 * type. getItemId returns the entry's resource id, and getItemPosition scans the items through
 * getItem.
 */
package com.lorretor.android.poweradapter;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.BaseAdapter;

public abstract class PowerTypedArrayAdapter<OBJECT_CLASS> extends BaseAdapter
{
	private TypedArray mArray;
	private Class<OBJECT_CLASS> mObjectClass;
	
	public PowerTypedArrayAdapter(Class<OBJECT_CLASS> objectClass)
	{
		mObjectClass = objectClass;
	}

	public PowerTypedArrayAdapter(Class<OBJECT_CLASS> objectClass, TypedArray typedArray)
	{
		setTypedArray(typedArray);
		mObjectClass = objectClass;
	}

	public void setTypedArray(TypedArray objects)
	{
		mArray = objects;
	}

	@Override
	public int getCount()
	{
		// The array must already be set, by setTypedArray or by the two-argument constructor.
		return mArray.length();
	}

	@Override
	public OBJECT_CLASS getItem(int index)
	{
		// Order matters: isAssignableFrom is true when the requested class is the listed type or
		// one of its supertypes, so a request for Object takes this String branch. Missing values
		// fall back to 0, 0.0f or false. A class that matches no branch, or a TypedValue that
		// getValue cannot fill, gives null.
		if (mObjectClass.isAssignableFrom(String.class))
		{
			return (OBJECT_CLASS) mArray.getString(index);
		} else if (mObjectClass.isAssignableFrom(Integer.class))
		{
			return (OBJECT_CLASS) ((Integer) mArray.getInteger(index, 0));
		} else if (mObjectClass.isAssignableFrom(ResourceInteger.class))
		{
			return (OBJECT_CLASS) ResourceInteger.valueOf(mArray.getResourceId(index, 0));
		} else if (mObjectClass.isAssignableFrom(Float.class))
		{
			return (OBJECT_CLASS) (Float) mArray.getFloat(index, 0.0f);
		} else if (mObjectClass.isAssignableFrom(Boolean.class))
		{
			return (OBJECT_CLASS) (Boolean) mArray.getBoolean(index, false);
		} else if (mObjectClass.isAssignableFrom(Color.class))
		{
			// The Color class only selects this branch; the value returned is the packed color int
			// as an Integer.
			return (OBJECT_CLASS) ((Integer) mArray.getColor(index, 0));
		} else if (mObjectClass.isAssignableFrom(ColorStateList.class))
		{
			return (OBJECT_CLASS) mArray.getColorStateList(index);
		} else if (mObjectClass.isAssignableFrom(Dimension.class))
		{
			// getDimension returns the value already scaled by the display metrics, as a float.
			return (OBJECT_CLASS) Dimension.valueOf(mArray.getDimension(index, 0.0f));
		} else if (mObjectClass.isAssignableFrom(DimensionPixelOffset.class))
		{
			return (OBJECT_CLASS) DimensionPixelOffset.valueOf(mArray
					.getDimensionPixelOffset(index, 0));
		} else if (mObjectClass.isAssignableFrom(DimensionPixelSize.class))
		{
			return (OBJECT_CLASS) DimensionPixelSize.valueOf(mArray.getDimensionPixelSize(index, 0));
		}  else if (mObjectClass.isAssignableFrom(LayoutDimension.class))
		{
			return (OBJECT_CLASS) LayoutDimension.valueOf(mArray.getLayoutDimension(index, 0));
		}  else if (mObjectClass.isAssignableFrom(CharSequence[].class))
		{
			return (OBJECT_CLASS) mArray.getTextArray(index);
		} else if (mObjectClass.isAssignableFrom(TypedValue.class))
		{
			TypedValue value = new TypedValue();
			// getValue fills the new TypedValue and returns false when the entry has no data,
			// which falls through to null.
			if (mArray.getValue(index, value)) {
				return (OBJECT_CLASS) value;
			}
		}
		return null;
	}

	public int getItemPosition(OBJECT_CLASS obj)
	{
		for (int i = 0; i < getCount(); i++)
		{
			// Each entry is read again through getItem, so the comparison uses the same conversion
			// as getItem.
			if (getItem(i).equals(obj))
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public long getItemId(int position)
	{
		// Returns the entry's resource id, or 0 when the entry is not a resource reference.
		return mArray.getResourceId(position, 0);
	}

	/**
	 * Wraps an int so that resource-id items are told apart from plain Integer items; the String
	 * constructor throws NumberFormatException for non-numeric text.
	 */
	public static class ResourceInteger
	{
		private Integer mValue;

		public ResourceInteger(int value)
		{
			mValue = value;
		}

		public ResourceInteger(String inVal) throws NumberFormatException
		{
			mValue = Integer.valueOf(inVal);
		}

		public static ResourceInteger valueOf(int value)
		{
			return new ResourceInteger(value);
		}

		public Integer toInt()
		{
			return mValue;
		}
	}

	/**
	 * Wraps the scaled dimension float so it is told apart from plain Float items; toFloat returns
	 * it.
	 */
	public static class Dimension
	{

		private Float mValue;

		public Dimension(float value)
		{
			mValue = value;
		}

		public Dimension(String inVal) throws NumberFormatException
		{
			mValue = Float.valueOf(inVal);
		}

		public static Dimension valueOf(float value)
		{
			return new Dimension(value);
		}

		public Float toFloat()
		{
			return mValue;
		}
	}

	/**
	 * Keeps its int in the ResourceInteger field, read with toInt; the subclass only selects its
	 * own getItem branch.
	 */
	public static class DimensionPixelOffset extends ResourceInteger
	{

		public DimensionPixelOffset(int value)
		{
			super(value);
		}

		public DimensionPixelOffset(String inVal) throws NumberFormatException
		{
			super(inVal);
		}

		public static DimensionPixelOffset valueOf(int value)
		{
			return new DimensionPixelOffset(value);
		}
	}

	/**
	 * Holds the rounded pixel size from getDimensionPixelSize, read with toInt.
	 */
	public static class DimensionPixelSize extends ResourceInteger
	{

		public DimensionPixelSize(int value)
		{
			super(value);
		}

		public DimensionPixelSize(String inVal) throws NumberFormatException
		{
			super(inVal);
		}

		public static DimensionPixelSize valueOf(int value)
		{
			return new DimensionPixelSize(value);
		}
	}

	/**
	 * Holds getLayoutDimension's int, which may be a negative layout constant rather than a size.
	 */
	public static class LayoutDimension extends ResourceInteger
	{

		public LayoutDimension(int value)
		{
			super(value);
		}

		public LayoutDimension(String inVal) throws NumberFormatException
		{
			super(inVal);
		}

		public static LayoutDimension valueOf(int value)
		{
			return new LayoutDimension(value);
		}
	}

}
