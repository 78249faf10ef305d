/*
 * Keeps the most recent image buffers in two alternating fixed-size rows, and lets callers pin the
 * latest one into a separate list that can be looked up or removed by id. pushElement fills the
 * current row and switches rows when it is full. getLastElement reads the slot written last and
 * can pin it. Lookup, removal and pinning lock mLock; the rows and the write index do not.
 */
package de.valvidex.core.data.model;

import java.util.ArrayList;
import java.util.List;

public class IDnowImageArray {

    private static String TAG = "IDNOW_DATACENTER";

    private IDnowImageBuffer[][] mData;
    private List<IDnowImageBuffer> mPersistenStorage;
    private int mIndex;
    private int mSize;
    private Object mLock;

    private int mCurrentBuffer;

    public IDnowImageArray(int size) {
        mData = new IDnowImageBuffer[2][size];
        mPersistenStorage = new ArrayList<>();
        mIndex = 0;
        mSize = size;
        mCurrentBuffer = 0;
        mLock = new Object();
    }

    public void clearAll()
    {
        mPersistenStorage.clear();
    }

    public void clearAllButThis(long id)
    {
        // An unknown id leaves the pinned list unchanged; otherwise the list is reduced to just
        // that buffer.
        IDnowImageBuffer element = getElementById(id);
        if (element == null)
        {
            return;
        }
        else
        {
            mPersistenStorage.clear();
            mPersistenStorage.add(element);
        }
    }

    public IDnowImageBuffer getElementById(long id)
    {
        synchronized (mLock)
        {
            for (int i = 0; i < mPersistenStorage.size(); i++)
            {
                if (mPersistenStorage.get(i).getId() ==  id)
                {
                    return mPersistenStorage.get(i);
                }
            }
        }

        return null;
    }

    public IDnowImageBuffer getLastElement(boolean addToPersistence)
    {
        IDnowImageBuffer imageBuffer = null;

        if( mIndex == 0)
        {
            // mIndex is 0 only before the first push, because every push leaves it at least 1. So
            // this reads an unfilled slot and the method returns null.
            int previousIndex =  mCurrentBuffer == 0? 1 : 0;
            imageBuffer = mData[previousIndex][mSize-1];
        }
        else
        {
            imageBuffer = mData[mCurrentBuffer][mIndex-1];

        }

        if (imageBuffer == null)
        {
            return null;
        }
        else
        {
            synchronized (mLock)
            {
                if (addToPersistence)
                {
                    mPersistenStorage.add(imageBuffer);
                }

                // The older half is dropped once more than 50 are pinned; for example, at 51
                // entries indices 0 to 24 go, leaving 26.
                if (mPersistenStorage.size() > 50)
                {
                    mPersistenStorage.subList(0, (mPersistenStorage.size() / 2)).clear();
                }
            }
        }

        return imageBuffer;
    }

    public void pushElement(IDnowImageBuffer imageBuffer)
    {
        if( mIndex < mSize)
        {
            mData[mCurrentBuffer][mIndex] = imageBuffer;
            mIndex++;
        }
        else {
            // A full row makes writing restart at slot 0 of the other row, overwriting buffers
            // stored there two rows ago.
            mIndex = 0;

            mCurrentBuffer = mCurrentBuffer==0? 1:0;

            mData[mCurrentBuffer][mIndex] = imageBuffer;
            mIndex++;
        }
    }

    public void removeElement(long id)
    {
        synchronized (mLock)
        {
            for (int i = 0; i < mPersistenStorage.size(); i++)
            {
                if (mPersistenStorage.get(i).getId() == id)
                {
                    // Only the first entry with a matching id is removed.
                    mPersistenStorage.remove(i);
                    return;
                }
            }
        }
    }


    public int size() {
        return mPersistenStorage.size();
    }
}
