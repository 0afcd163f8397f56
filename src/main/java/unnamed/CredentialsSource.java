/*
 * Supplies a user id, email, phone string and a Session object.
 */
package unnamed;

public interface CredentialsSource {
   String getUserId();

   String getEmail();

   String getPhone();

   Session getSession();
}
