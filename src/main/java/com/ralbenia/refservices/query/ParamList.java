package com.ralbenia.refservices.query;

import java.util.ArrayList;

/**
 * The values of an IN or NOT IN list, or the two bounds of a BETWEEN, in their order in the text.
 */
public class ParamList extends ArrayList<Param> {
}
