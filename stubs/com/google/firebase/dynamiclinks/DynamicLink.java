// Stand-in for Firebase Dynamic Links (Google's service, not available here): builds the long
// link form prefix?link=<encoded link>&apn=<package> locally.
package com.google.firebase.dynamiclinks;

import android.app.ActivityThread;
import android.net.Uri;

public class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class AndroidParameters {
        private final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static class Builder {
            /**
             * Only the no-argument builder exists here. The real SDK also has a Builder that takes
             * a package name.
             */
            public AndroidParameters build() {
                // The real SDK takes the package of the app it was initialised in.
                return new AndroidParameters(ActivityThread.currentApplication().getPackageName());
            }
        }
    }

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            String uri = domainUriPrefix + "?link=" + Uri.encode(link.toString());
            if (androidParameters != null)
                uri += "&apn=" + Uri.encode(androidParameters.packageName);
            return new DynamicLink(Uri.parse(uri));
        }
    }
}
