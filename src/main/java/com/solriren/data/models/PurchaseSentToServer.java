/*
 * Names a CreateGroupResponse built from the same type and message pair.
 */
package com.solriren.data.models;

public class PurchaseSentToServer extends CreateGroupResponse
{
    public PurchaseSentToServer(String type, String message)
    {
        super(type, message);
    }
}
