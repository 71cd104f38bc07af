// Stand-in for the Athena custom-event analytics (com.transsion.athenacust); events do nothing.
package com.transsion.athenacust;

import android.os.Bundle;

public class AthenaCust {

    public AthenaCust(String eventName, int tid) {
    }

    public AthenaCust trackCommon(Bundle data, Bundle extra) {
        return this;
    }

    public void submit() {
    }
}
