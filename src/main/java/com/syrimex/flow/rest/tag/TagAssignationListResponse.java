package com.syrimex.flow.rest.tag;

import com.syrimex.flow.model.Tag;
import com.syrimex.flow.rest.BaseListResponse;

/**
 * Paged list response whose items are Tag objects.
 */
public class TagAssignationListResponse extends BaseListResponse<Tag> {
}
