package com.pelmelin.core.fragments

import androidx.fragment.app.Fragment

/** Navigation target that ends the reader without a result. */
class Cancel : Fragment()
