package com.syrimex.flow.logs;

/**
 * The user the log lines belong to.
 */
class UserModel {
    private String name;

    /**
     * A new user with no name yet.
     */
    static UserModel getDefault() {
        return new UserModel();
    }

    void setName(String name) {
        this.name = name;
    }
}
