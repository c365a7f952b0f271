/*
 * Callback that receives the payment accounts a user confirmed, as product items.
 */
package app.dialog;

import java.util.ArrayList;

import app.bean.ProductItem;

//账户回调
public interface AccountCallback {
	public void onAccountsConfirmed(ArrayList<ProductItem> accounts);
}
