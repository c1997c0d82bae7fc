// Stand-in for the QuickBlox SDK's StringifyArrayList (not served by any registry): a plain ArrayList (user tags).
package com.quickblox.core.helper;

import java.util.ArrayList;

public class StringifyArrayList<E> extends ArrayList<E> {
}
