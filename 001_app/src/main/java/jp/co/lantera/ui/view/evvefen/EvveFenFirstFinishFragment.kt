package jp.co.lantera.ui.view.evvefen

import app.evvefen.hilt.HiltEvveFenFirstFinishFragmentBase

/**
 * Adds nothing to HiltEvveFenFirstFinishFragmentBase; all behaviour comes from the base class.
 */
class EvveFenFirstFinishFragment : HiltEvveFenFirstFinishFragmentBase()
