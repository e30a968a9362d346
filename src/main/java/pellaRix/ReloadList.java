/*
 * Callback asking a listener to reload, passing one boolean flag.
 */
package pellaRix;

public interface ReloadList
{
    void Reload(boolean value);
}
