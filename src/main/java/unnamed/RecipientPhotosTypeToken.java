/*
 * Gson type token that cursorToBook uses to parse stored recipient photos as ArrayList<String>.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class RecipientPhotosTypeToken extends TypeToken<ArrayList<String>> {
}
