package navigation;

import android.os.Bundle;

import miuix.appcompat.app.PageFragment;
import miuix.navigator.R;
import miuix.navigator.NavigatorApi;

/**
 * A variant of FragmentEntry that represents content for navigation within an application.
 * It supports showing fragments in a dedicated content area while adhering to the
 * navigation framework's requirements.
 */
public class ContentEntry extends FragmentEntry {
    public ContentEntry(int id, Class<? extends PageFragment> cls, Bundle bundle) {
        super(id, cls, bundle);
    }

    @Override
    public boolean navigate(NavigatorApi navigatorApi) {
        // Does nothing and returns false when called on the navigator named
        // "miuix.secondaryContent".
        if ("miuix.secondaryContent".equals(navigatorApi.getName())) {
            return false;
        }
        NavigatorApi catNavigator = navigatorApi.findNavigator("miuix.content");
        catNavigator.getFragmentManager().executePendingTransactions();
        catNavigator.setPlacing(true);
        if (!catNavigator.canPlacePage()) {
            return false;
        }
        // Tagged "miuix.content", the tag that ReusableContentEntry and SecondaryFragmentEntry
        // look up. Returns true only after this commit.
        catNavigator.getFragmentManager().beginTransaction().replace(R.id.content_decor, getFragmentClass(), getArguments(), "miuix.content").commit();
        return true;
    }
}
