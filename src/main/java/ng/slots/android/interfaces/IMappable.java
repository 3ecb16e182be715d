/*
 * Contract for models that expose chosen fields as a map keyed by string names.
 */
package ng.slots.android.interfaces;

import java.util.HashMap;

public interface IMappable {
    HashMap<String, Object> toMap();
}
