/*
 * Top-level holder whose items list groups entries into SelfCareDataSegment objects.
 */
package com.priveren.letstalk.model;

import java.util.List;

public class SelfCareDataContainer {
    public List<SelfCareDataSegment> items;
}
