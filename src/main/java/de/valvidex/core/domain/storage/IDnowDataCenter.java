/*
 * Keeps the latest camera images and planes in two buffers, each built with the argument 3 and
 * guarded by its own lock object, so frames can be pushed, read by id or recency, deleted and
 * cleared from different threads. Producers call pushNewImage or pushNewPlane, and consumers read
 * or remove entries under the same lock. Listeners are registered per service, and
 * triggerListeners notifies the image listeners and then the plane listeners. Front and back image
 * information and the security frame listener are plain fields set from outside and read without
 * locking.
 */
package de.valvidex.core.domain.storage;

import de.valvidex.core.data.model.IDnowDataCenterService;
import de.valvidex.core.data.model.IDnowImageArray;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.data.model.IDnowImageInformation;

import java.util.ArrayList;
import java.util.List;

import app.idnow.support.SecurityFrameListener;

public class IDnowDataCenter implements Runnable {
    private String TAG = "IDNOW_DATA_CENTER";

    private int LISTCAPACITY = 30;
    /**
     * Listeners per data center service
     */
    private List<IDnowDataCenterListener>
            mImageServiceListeners
            , mPlaneServiceListeners
            , mNetworkServiceListeners
            , mMessageServiceListeners;

    /**
     * Both stay null until their setters are called; no lock guards them, unlike the buffers.
     */
    private IDnowImageInformation backImageInformation
            , frontImageInformation;
    /**
     * Main objects holding the latest images and planes
     */
    private IDnowImageArray
            mImageBuffer
            , mPlaneBuffer;
    private SecurityFrameListener securityFramesListener;
    /**
     * Separate locks let image and plane operations run without blocking each other; every access
     * to mImageBuffer in this class holds imagesLock, and every access to mPlaneBuffer holds
     * planesLock.
     */
    private Object
            imagesLock = new Object()
            , planesLock = new Object();

    /**
     * All four listener lists are created here, so registering and notifying never meet a null
     * list, even before any listener exists.
     */
    public IDnowDataCenter() {
        this.mImageServiceListeners = new ArrayList<IDnowDataCenterListener>();
        this.mPlaneServiceListeners = new ArrayList<IDnowDataCenterListener>();
        this.mNetworkServiceListeners = new ArrayList<IDnowDataCenterListener>();
        this.mMessageServiceListeners = new ArrayList<IDnowDataCenterListener>();

        this.mImageBuffer = new IDnowImageArray(3);
        this.mPlaneBuffer = new IDnowImageArray(3);

        System.currentTimeMillis();
    }

    @Override
    public void run() {

    }


    /**
     * Notifies all listeners registered for the given service
     *
     * @param service
     */
    private void informListeners(IDnowDataCenterService service) {

        // A service whose list is empty does nothing; a null service throws NullPointerException,
        // because switching on an enum dereferences it.
        switch (service) {

            case IMAGE_SERVICE:
                for (IDnowDataCenterListener listener : this.mImageServiceListeners) {
                    // Listeners run synchronously on the caller's thread in registration order,
                    // and an exception from one skips the remaining listeners and propagates to
                    // the caller.
                    listener.dataCenterNotify();
                }
                break;
            case PLANE_SERVICE:
                for (IDnowDataCenterListener listener : this.mPlaneServiceListeners) {
                    listener.dataCenterNotify();
                }
                break;
            case NETWORK_SERVICE:
                for (IDnowDataCenterListener listener : this.mNetworkServiceListeners) {
                    listener.dataCenterNotify();
                }
                break;
            case MESSAGE_SERVICE:
                for (IDnowDataCenterListener listener : this.mMessageServiceListeners) {
                    listener.dataCenterNotify();
                }
                break;

        }
    }

    /**
     * clear buffer image storage
     */
    public void clearImageStorage() {

        synchronized (imagesLock) {

            this.mImageBuffer.clearAll();

        }

    }

    /**
     * Clear all elements from the buffer except the given one
     */
    public void clearPersistentImageStorageButThis(long id) {

        // The whole call runs under imagesLock, so no push or read on images can interleave while
        // entries other than id are removed.
        synchronized (imagesLock) {


            this.mImageBuffer.clearAllButThis(id);

        }

    }

    /**
     * Clear all elements from the buffer except the given one
     */
    public void clearPersistentPlaneStorageButThis(long id) {

        synchronized (planesLock) {

            this.mPlaneBuffer.clearAllButThis(id);

        }

    }

    public void clearPlaneStorage() {
        synchronized (planesLock) {
            this.mPlaneBuffer.clearAll();
        }
    }

    public void deleteImageById(long id) {

        synchronized (imagesLock) {

            this.mImageBuffer.removeElement(id);
        }
    }

    public void deletePlaneById(long id) {

        synchronized (planesLock) {
            this.mPlaneBuffer.removeElement(id);
        }
    }




    /**
     * Getter
     */
    public IDnowImageInformation getBackImageInformation() {
        return backImageInformation;
    }

    public IDnowImageInformation getFrontImageInformation() {
        return frontImageInformation;
    }


    /**
     * Getters
     */
    public IDnowImageBuffer getImageById(long timeStamp) {

        synchronized (imagesLock) {

            return this.mImageBuffer.getElementById(timeStamp);

        }
    }


    /**
     * The flag is passed unchanged to the buffer, which decides what latest means; the lock only
     * keeps a concurrent push from changing the buffer during the lookup.
     */
    public IDnowImageBuffer getLastImage(boolean latest) {
        synchronized (imagesLock) {
            return this.mImageBuffer.getLastElement(latest);
        }
    }

    public IDnowImageBuffer getLastPlane(boolean latest) {
        synchronized (planesLock) {
            return this.mPlaneBuffer.getLastElement(latest);
        }
    }

    /**
     * Getters
     */
    public IDnowImageBuffer getPlaneById(long id) {

        synchronized (planesLock) {
            return this.mPlaneBuffer.getElementById(id);
        }

    }

    /**
     * Runs without any lock; with no listener set, the pair is dropped and the call does nothing.
     */
    public void notifySecurityFrames(IDnowImageBuffer imageBuffer, IDnowImageBuffer planeBuffer) {

        if (securityFramesListener!=null) {

            securityFramesListener.onSecurityFrameAvailable(imageBuffer, planeBuffer);
        }
    }

    /**
     * Push Element to list
     */

    public void pushNewImage(IDnowImageBuffer mImageBuff) {

        synchronized (imagesLock) {
            this.mImageBuffer.pushElement(mImageBuff);
        }

    }

    public void pushNewPlane(IDnowImageBuffer mImageBuff) {


        synchronized (planesLock) {
            this.mPlaneBuffer.pushElement(mImageBuff);
        }

    }

    /**
     * ArrayList accepts duplicates, so adding the same listener twice makes informListeners notify
     * it twice per trigger.
     */
    public void registerDataCenterListener(IDnowDataCenterService service, IDnowDataCenterListener listener) {

        switch (service) {
            case IMAGE_SERVICE:
                this.mImageServiceListeners.add(listener);
                break;
            case PLANE_SERVICE:
                this.mPlaneServiceListeners.add(listener);
                break;
            case NETWORK_SERVICE:
                this.mNetworkServiceListeners.add(listener);
                break;
            case MESSAGE_SERVICE:
                this.mMessageServiceListeners.add(listener);
                break;
        }
    }

    /**
     * reset image buffer and plane buffer
     */
    public void reset() {
        // The two locks are taken one after the other, never together, so another thread can
        // briefly see the images cleared while the planes are still filled.
        synchronized (imagesLock) {
            this.mImageBuffer.clearAll();
        }
        synchronized (planesLock) {
            this.mPlaneBuffer.clearAll();
        }
    }

    public void setBackImageInformation(IDnowImageInformation backImageInformation) {
        this.backImageInformation = backImageInformation;
    }

    public void setFrontImageInformation(IDnowImageInformation frontImageInformation) {
        this.frontImageInformation = frontImageInformation;
    }

    public void setSecurityFramesListener(SecurityFrameListener securityFramesListener) {
        this.securityFramesListener = securityFramesListener;
    }

    /**
     * Listeners run while the matching lock is held; a listener calling getLastImage on this
     * thread re-enters the monitor without blocking, but other threads that need that lock wait
     * until every listener has returned.
     */
    public void triggerListeners() {

        synchronized (imagesLock) {
            this.informListeners(IDnowDataCenterService.IMAGE_SERVICE);
        }

        synchronized (planesLock) {
            this.informListeners(IDnowDataCenterService.PLANE_SERVICE);
        }
    }
}
