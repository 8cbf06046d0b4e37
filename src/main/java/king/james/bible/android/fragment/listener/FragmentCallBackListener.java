/*
 * Lets a fragment hand its host a chosen result model, or report a plain return.
 */
package king.james.bible.android.fragment.listener;

import king.james.bible.android.model.navigation.FragmentCallBackModel;

public interface FragmentCallBackListener {
	
	public void onFragmentResultOk(FragmentCallBackModel fragmentCallBackModel);

	public void onFragmentResultBack();

}
