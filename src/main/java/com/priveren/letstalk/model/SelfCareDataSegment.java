package com.priveren.letstalk.model;

import java.util.List;

/**
 * Models a category object which is the first level object of the self-care data service.
 */
public class SelfCareDataSegment {
    public String title;
    public List<SelfCareData> items;
}
