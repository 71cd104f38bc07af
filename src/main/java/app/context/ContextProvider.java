package app.context;

import android.content.Context;

/**
 * Provides the current context for components that need access to the activity or application.
 */
public interface ContextProvider {

    /**
     * Callers get a plain Context and must check instanceof before using Activity features.
     */
    Context getContext();
}
