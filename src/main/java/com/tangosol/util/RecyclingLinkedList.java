package com.tangosol.util;

import java.util.LinkedList;

/**
* A linked list used by the queues.
*/
public class RecyclingLinkedList
        extends LinkedList
    {
    /**
    * Construct an empty RecyclingLinkedList.
    */
    public RecyclingLinkedList()
        {
        }
    }
