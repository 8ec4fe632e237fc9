// Stand-in for the Localytics SDK (not served by any registry): only the members this app calls.
package com.localytics.android;

/** A signed-in customer's identity. */
public class Customer {
    private final String customerId;
    private final String firstName;
    private final String lastName;
    private final String emailAddress;

    private Customer(Builder b) {
        customerId = b.customerId;
        firstName = b.firstName;
        lastName = b.lastName;
        emailAddress = b.emailAddress;
    }

    @Override
    public String toString() {
        return "Customer{id=" + customerId + ", firstName=" + firstName + ", lastName=" + lastName
                + ", email=" + emailAddress + "}";
    }

    public static class Builder {
        private String customerId;
        private String firstName;
        private String lastName;
        private String emailAddress;

        public Builder setCustomerId(String customerId) {
            this.customerId = customerId;
            return this;
        }

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
            return this;
        }

        public Customer build() {
            return new Customer(this);
        }
    }
}
