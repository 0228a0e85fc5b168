package jp.co.lantera.ui.view.customView

import app.engagement.EventTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.webview.BaseFragment
import app.coupon2.StoreListAdapter
import app.webview.LoadingDialog
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.BaseViewModel
import jp.co.lantera.ui.viewmodel.MySSDialogViewModel
import kotlinx.coroutines.launch
import model.StationDetailData
import util.setOnSingleClickListener
import viewbinding.DialogFavoriteStationBinding

/**
 * My スタンド選択ダイアログ
 */
class MySSDialogFragment : BaseFragment() {

    /** 渡されたリストの中から選んだ場合のコールバック */
    var selectionCallback: ((data: StationDetailData) -> Unit)? = null
    private lateinit var binding: DialogFavoriteStationBinding
    private lateinit var adapter: StoreListAdapter

    // 閉じる時のコールバック
    lateinit var dismissCallback: () -> Unit

    private val dialogViewModel: MySSDialogViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    private val navController by lazy { findNavController() }

    override fun getViewModel(): BaseViewModel = dialogViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogFavoriteStationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Full width, with height wrapping content. The transparent window background leaves only
        // the layout's own drawing visible. Both calls are skipped when there is no dialog.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventTracker.screenView("SSSENTAKU_MODAL")

        // dismissCallback is lateinit, so it must be assigned before the close button or a station
        // is tapped, or this throws.
        binding.closeButton.setOnSingleClickListener {
            dismiss()
            dismissCallback.invoke()
        }
        // Order on selection: dismiss, then dismissCallback, then the optional selectionCallback.
        adapter = StoreListAdapter(emptyList()) { station ->
            dismiss()
            dismissCallback.invoke()
            selectionCallback?.invoke(station)
        }
        binding.storeList.layoutManager = LinearLayoutManager(requireContext())
        binding.storeList.adapter = adapter

        viewLifecycleOwner.lifecycleScope.launch {
            // Each time the view reaches STARTED, data is fetched again and collection restarts.
            // Collection stops when the view drops below STARTED.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                dialogViewModel.fetchData()
                dialogViewModel.storeData.collect { stations ->
                    adapter.updateList(stations)
                }
            }
        }

        // Defaults to true when the key is absent; requireArguments throws if no arguments were
        // set.
        val isShowEvveFen = requireArguments().getBoolean("isShowEvveFen", true)
        if (isShowEvveFen) {
            // SS 検索ボタンを表示する
            binding.evveFenButton.visibility = View.VISIBLE
        } else {
            // SS 検索ボタンを表示しない
            binding.evveFenButton.visibility = View.GONE
        }
        binding.evveFenButton.setOnSingleClickListener {
            dismiss()
            navController.navigate(R.id.myDestinationFragment)
        }
    }

    /**
     * ローディング終了
     */
    override fun hideLoading() {
        val loading = parentFragmentManager.findFragmentByTag("loading") as? LoadingDialog
        loading?.dismiss()
        // Ending loading also closes this dialog, not just the loading indicator.
        dismiss()
    }
}
