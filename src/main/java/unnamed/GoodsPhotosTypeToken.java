/*
 * Gson type token that cursorToBook uses to parse stored goods photos as ArrayList<String>.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class GoodsPhotosTypeToken extends TypeToken<ArrayList<String>> {
}
