package jp.co.lantera.ui.view.evvefen

import app.evvefen.hilt.HiltEvveFenFirstFinishFragmentBase

/**
 * Adds nothing to EvveFenFirstFinishFragmentBase; all behaviour comes from the base class.
 */
class EvveFenFirstFinishFragment : HiltEvveFenFirstFinishFragmentBase()
