/*
 * Response type whose level is always 4, set at construction.
 */
package unnamed;

public final class LevelConfig extends BaseResponse {
    public final int level = 4;


    public final int getLevel() {
        return this.level;
    }
}
