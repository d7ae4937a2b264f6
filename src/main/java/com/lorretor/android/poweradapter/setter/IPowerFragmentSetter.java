/*
 * Callback that lets a fragment fill its argument Bundle from one element.
 */
package com.lorretor.android.poweradapter.setter;

import android.os.Bundle;

public interface IPowerFragmentSetter<OBJECT_CLASS>
{
    void setFragmentArguments(Bundle fragmentArguments, OBJECT_CLASS object);
}
