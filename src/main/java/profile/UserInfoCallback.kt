/*
 * Defines a single-method callback that receives a user's id, head URL and name.
 */
package profile

interface UserInfoCallback {
  fun onUserInfo(userId: String, headUrl: String, userName: String)
}
