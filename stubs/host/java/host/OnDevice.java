// Host side: runs a class inside Robolectric with the host shadows, as the start and the tests do.
package host;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.RealTabHost.class, HostShadows.RealTabSpec.class, HostShadows.RealTabActivity.class,
		HostShadows.RealActivityGroup.class, HostShadows.ParentActivity.class, HostShadows.NoSandboxActivities.class })
public abstract class OnDevice {
}
