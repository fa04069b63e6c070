/*
 * Serializable Utils.CallBack whose two overloads do nothing, so every response passed to it is
 * ignored.
 */
package com.solriren.data.models;

import com.solriren.utils.Utils;

import java.io.Serializable;

public class QforCallBack implements Utils.CallBack, Serializable
{
    @Override
    public void onResponse(String s)
    {

    }

    @Override
    public void onResponse(int position)
    {

    }
}
