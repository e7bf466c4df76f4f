// Stand-in for Firebase's com.google.firebase.FirebaseOptions (firebase-common): the project settings of an app.
package com.google.firebase;

public final class FirebaseOptions {
    private final String apiKey, applicationId, projectId;

    private FirebaseOptions(String apiKey, String applicationId, String projectId) {
        this.apiKey = apiKey;
        this.applicationId = applicationId;
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }

    public static final class Builder {
        private String apiKey, applicationId, projectId;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        /**
         * Builds without checks, unlike Firebase, whose build throws when the application ID is
         * empty.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(apiKey, applicationId, projectId);
        }
    }
}
