package com.pelmelin.core.fragments

import androidx.fragment.app.Fragment

/** Navigation target that ends the reader with its result. */
class Finish : Fragment()
