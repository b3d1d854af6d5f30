/*
 * Runnable that, when run, clears the owning cache's shared reference by setting it to null.
 */
package com.apptimize;

class ClearReferenceTask implements Runnable {
    final ReferenceCache owner;

    ClearReferenceTask(ReferenceCache owner) {
        this.owner = owner;
    }

    public void run() {
        owner.reference.set(null);
    }
}
